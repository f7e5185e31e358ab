package com;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * A RecyclerView adapter over a list, telling its listener which row was tapped.
 */
public abstract class BaseStaggeredGridAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClickListener(View view, int pos);
    }

    protected final Context context;
    protected final List<T> list;
    private OnItemClickListener onItemClickListener;

    public BaseStaggeredGridAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    protected abstract void onBindItem(VH holder, T item);

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClickListener(v, holder.getAdapterPosition());
            }
        });
        onBindItem(holder, getItem(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
