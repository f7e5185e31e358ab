package com.Bralatro.iMeter.sketch3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.adapter.SketchViewAdapter1;
import com.Bralatro.iMeter.sketch3.db.DAOConfig;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.SketchXmlTools;
import com.MelbeVik.Mc_AsyncTask;
import com.MelbeVik.Mc_AsyncTask1;
import com.MelbeVik.Mc_AsyncTask4;
import com.bigkoo.alertview.AlertViewCustom;
import com.bigkoo.alertview.OnItemClickListener1;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a grid of the saved sketches behind a "create" tile. The create tile names a new
 * sketch and picks its picture, a sketch tile opens it in MeasureActivity1, and the delete button
 * deletes the checked sketches. The tutorial opens on the first start.
 */
public class SketchGridViewActivity1 extends FragmentActivity {
	public static final int REQUEST_TEACHER = 1;
	public static final int REQUEST_PICTURE = 2;
	public static final int REQUEST_SKETCH = 3;
	/** The code Mc_AsyncTask1 gives back when the picked picture is saved. */
	public static final int PICTURE_SAVED = 1;

	/** List index of the sketch last opened or created, -1 for none. */
	public int gHighSelectIndex = -1;
	/** The screen's size, to which a picked picture is scaled. */
	public int mWidth, mHeight;

	private final List<Mc_Scene> list = new ArrayList<>();
	private SketchViewAdapter1 adapter;
	private DBOpenHelper dbOpenHelp;
	/** The name typed for the sketch whose picture is being picked. */
	private String sceneName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sketch_grid);
		mWidth = Constant.getScreenWidth(this);
		mHeight = Constant.getScreenHeight(this);
		dbOpenHelp = new DBOpenHelper(this);

		adapter = new SketchViewAdapter1(this, list);
		GridView gridView = findViewById(R.id.gridViewSketch);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid position 0 is the create tile; position p shows list item p-1.
				if (position == 0) {
					showCreateDialog();
				} else {
					gHighSelectIndex = position - 1;
					openSketch(list.get(position - 1));
				}
			}
		});
		findViewById(R.id.deleteSketch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Mc_AsyncTask4(SketchGridViewActivity1.this, dbOpenHelp).execute(list);
			}
		});

		SketchXmlTools sketchXmlTools = new SketchXmlTools(this);
		if ("0".equals(sketchXmlTools.get_firstView())) {
			startActivityForResult(new Intent(this, MainTeacher.class), REQUEST_TEACHER);
			sketchXmlTools.set_firstView("1");
		}
		new Mc_AsyncTask(this, dbOpenHelp).execute();
	}

	/**
	 * Asks for the new sketch's name; its one item opens the system picture chooser.
	 */
	private void showCreateDialog() {
		Bundle args = new Bundle();
		args.putString("msg", getString(R.string.new_sketch_name, list.size() + 1));
		args.putString("cancel", getString(R.string.alert_dialog_cancel));
		args.putStringArray("destructive", new String[]{getString(R.string.pick_picture)});
		AlertViewCustom alertView = new AlertViewCustom();
		alertView.setArguments(args);
		alertView.setTitleCanEdit(true);
		alertView.setOnItemClickListener(new OnItemClickListener1() {
			@Override
			public void onItemClick(Object o, int position, String name) {
				sceneName = name;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_PICTURE);
			}
		});
		alertView.show(getSupportFragmentManager(), AlertViewCustom.TAG);
	}

	private void openSketch(Mc_Scene mc_scene) {
		Intent intent = new Intent(this, MeasureActivity1.class);
		intent.putExtra("mc_scene", mc_scene);
		startActivityForResult(intent, REQUEST_SKETCH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK) {
			// The picture is saved under a new name; the thumbnail later takes the same name.
			File dest = new File(Constant.SDCARD + "image/", System.currentTimeMillis() + ".jpg");
			new Mc_AsyncTask1(this, PICTURE_SAVED).execute(data.getData(), Uri.fromFile(dest));
		} else if (requestCode == REQUEST_SKETCH) {
			// The sketch may have been saved with a new thumbnail.
			new Mc_AsyncTask(this, dbOpenHelp).execute();
		}
	}

	/**
	 * Results of the tasks: code 0 gives the list of sketches, 10 tells that the checked ones are
	 * deleted, PICTURE_SAVED gives the path of the new sketch's picture.
	 */
	@SuppressWarnings("unchecked")
	public void onPostExecute(Object result, int code) {
		switch (code) {
			case 0:
				synchronized (list) {
					list.clear();
					list.addAll((List<Mc_Scene>) result);
				}
				break;
			case 10:
				gHighSelectIndex = -1;
				break;
			case PICTURE_SAVED:
				Mc_Scene mc_scene = new Mc_Scene(0);
				mc_scene.setS_name(sceneName);
				mc_scene.setS_img_url((String) result);
				mc_scene.setID((int) dbOpenHelp.insert(DAOConfig.Mc_Scene_Table, null, mc_scene.getValue()));
				list.add(mc_scene);
				gHighSelectIndex = list.size() - 1;
				openSketch(mc_scene);
				break;
		}
		adapter.notifyDataSetChanged();
	}
}
