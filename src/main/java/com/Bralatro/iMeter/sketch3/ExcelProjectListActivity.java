/*
 * Lists the projects stored under one model in a grid, and lets the user open, create or delete
 * them. onCreate reads model_id and fills the parallel titleList and projectIdList from
 * excelProjectTable. On the first pre-draw it starts InflateTask, which pushes one grid item per
 * title through addItem into the adapter. A click opens ExcelProjectActivity for result with the
 * row's ids, and onActivityResult reloads the lists and refreshes the highlighted cell's picture.
 * dbOpenHelp is created by ListViewDataInit, so that must run before getProjectId, addNewProject
 * or DeleteOneProject.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.adapter.ExcelListAdapter;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.SingleSketchView;
import com.Bralatro.iMeter.sketch3.util.Trace;

import java.util.ArrayList;

public class ExcelProjectListActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Request code used for every launch of ExcelProjectActivity; onActivityResult reacts only to
	 * this code.
	 */
	public static final int REQUEST_CODE = 1;

	private GridView gridViewProject;
	private ExcelListAdapter myAdapter;
	/**
	 * titleList and projectIdList are parallel: index i in both, and cell i in the adapter,
	 * describe the same project, and every add and remove touches both lists.
	 */
	private ArrayList<String> titleList=new ArrayList<String>();//文件名列表
	private ArrayList<String> projectIdList=new ArrayList<String>();//每个项目ID列表
	
	private TextView backButton,modelNameView;					//左上返回返回按钮
	private ImageButton deleteButton,addButton;						//删除按钮,添加按钮
	private DBOpenHelper dbOpenHelp;	
	private String model_id;	
	/**
	 * -1 means no cell is highlighted; click, long click and project creation set it, and a delete
	 * resets it to -1.
	 */
	private int gHighSelectIndex = -1;		// 当前高亮作图
	/**
	 * Set true on the first pre-draw, so the measurement and the InflateTask start happen once per
	 * activity instance.
	 */
	private boolean gHasMeasure = false;	// 是否要确定GridView中item的宽高
	private int mWidth, mHeight;			// 缓存GridView中item的宽高
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_project_list);				//创建布局
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	// 强制竖屏
		//设置界面信息,model_id记录模板ID
		Bundle extras = getIntent().getExtras(); 
		// getExtras() returns null when the intent carries no extras, so the caller must pass
		// model_id and model_name.
		model_id=extras.getString("model_id");
		String modelName=extras.getString("model_name");
		//初始化gridViewProject图集
		gridViewProject = findViewById(R.id.gridViewProject);
		gridViewProject.setSelector(new ColorDrawable(Color.TRANSPARENT));
		//返回按钮
		 backButton=findViewById(R.id.backId);
		 modelNameView=findViewById(R.id.sketchNameView);
		 //删除按钮,添加按钮
	        deleteButton=findViewById(R.id.refreshs);
			addButton=findViewById(R.id.share);	
			addButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			modelNameView.setText(modelName);
			deleteButton.setBackgroundResource(R.drawable.delete_sketch);
			addButton.setBackgroundResource(R.drawable.add_sketch);
			
		//设置监听器
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		
		//根据模板ID,去获得项目列表
		ListViewDataInit();
		//获取图片宽度高度，并生成bitmap显示
		ViewTreeObserver vto = gridViewProject.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// A pre-draw listener fires before every frame; the flag limits the work to the
				// first one, after layout has measured the grid.
				if(!gHasMeasure)
				{
					gHasMeasure = true;
					mWidth	= gridViewProject.getMeasuredWidth();
					mHeight	= gridViewProject.getMeasuredHeight();
					Trace.i("mWidth!!:" + mWidth + "\t" + "mHeight!!:" + mHeight);
					// The task gets a copy of the titleList that ListViewDataInit has just filled,
					// so a later reload or a new project on the UI thread does not change it.
					new InflateTask(new ArrayList<String>(titleList)).execute();
				}
				// Returning true lets the frame draw.
				return true;
			}
		});
		//生成适配器，并设置为图集的适配器
		myAdapter = new ExcelListAdapter(ExcelProjectListActivity.this);
		gridViewProject.setAdapter(myAdapter);		
		//为项目列表设置监听器
		gridViewProject.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			//监听表单角标，跳转到下一界面（数据表格activity）
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//点击之后，颜色发生高亮
				gHighSelectIndex = position;
				//1.获取项目id和项目名称
				String projectId = projectIdList.get(position);
				// The position indexes both lists, which holds only while they stay in step with
				// the grid cells.
				String projectName = titleList.get(position);
				//2.开启（ExcelProjectActivity）activity，并传项目id和项目名称
				Intent intent = new Intent(ExcelProjectListActivity.this, ExcelProjectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("project_id", projectId);
				bundle.putString("project_name", projectName);
				bundle.putString("model_id", model_id);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		//为gridViewProject设置长按监听
		gridViewProject.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				gHighSelectIndex=position;
				// The adapter keeps the per-cell selection that the delete button later reads.
				myAdapter.checkChangeState(position);
				return true;
			}
			
		});
	
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	 {
		 // The result code is not checked, so both a cancelled and a finished return reload.
		 if(requestCode == REQUEST_CODE)
		 {
			 // Rereads both lists from the table so they match it again; the adapter's cells are
			 // left as they are.
			 ListViewDataInit();
			 // With a highlighted cell, only that cell's picture is reread from
			 // SDCARD/excel/<title>; decodeFile returns null for a missing or undecodable file,
			 // and that null is what setImage receives.
			 if(gHighSelectIndex != -1 && titleList.size() > 0)
			 {
				// 如果选中高亮的向导 , 重新加载缓存的图片
				 String fileName = Constant.SDCARD + "excel/"+titleList.get(gHighSelectIndex);
				 SingleSketchView gSingleSketch = (SingleSketchView)myAdapter.getItem(gHighSelectIndex);
				 if (null != gSingleSketch) {
					gSingleSketch.setImage(BitmapFactory.decodeFile(fileName));
					myAdapter.notifyDataSetChanged();
				}
			 }    
			 else if(gHighSelectIndex == -1 && titleList.size() > 0)
			 {
				// 默认选中高亮的第一个向导
				 gHighSelectIndex = 0;
				 String fileName = Constant.SDCARD + "excel/"+titleList.get(gHighSelectIndex);
				 SingleSketchView gSingleSketch = (SingleSketchView)myAdapter.getItem(gHighSelectIndex);
				 if (null != gSingleSketch) {
					 gSingleSketch.setImage(BitmapFactory.decodeFile(fileName));
					 myAdapter.notifyDataSetChanged();
				 }
			 }
		 }
	 }
	 
	    /**
	     * 初始化ListView上数据
	     */
	    private void ListViewDataInit() {
	    	//根据模板ID，去获取对应项目列表
	        dbOpenHelp=new DBOpenHelper(this);     
	        String sql="select * from excelProjectTable where model_id='"+model_id+"'";
	        Cursor cursor=dbOpenHelp.rawQuery(sql,null);
	        //赋值前先清空，如果之前有效据先清除
	        titleList.clear();
	        projectIdList.clear();
	        while(cursor.moveToNext()){
	        	// Column 2 is read as the title and column 1 as the project id, so the table's
	        	// column order must match.
	        	titleList.add(cursor.getString(2));
	        	projectIdList.add(cursor.getString(1));
	        }
	        cursor.close();
	    }
		// 获得ProjectId
		private String getProjectId(){			
			// Takes the first column of the last row returned and adds one, e.g. a last row
			// holding 4 gives project5, and an empty table gives project1. The query has no ORDER
			// BY, so "last" is whatever order the database returns.
			int num=0;
			Cursor cursor=dbOpenHelp.rawQuery("select * from excelProjectTable;", null);
			if(cursor.getCount()==0)
				num=1;
			else{
				while(cursor.moveToNext()){
					num=cursor.getInt(0)+1;								
				}
			}		
			cursor.close();
			return "project"+num;
		}		
	//根据项目名字，创建项目
	private void addNewProject(String projectName){
		// Computed before the insert, so the new row takes no part in its own numbering.
		String projectId=getProjectId();
		ContentValues cv=new ContentValues();
		cv.put("project_id", projectId);
		cv.put("project_name", projectName);
		cv.put("model_id", model_id);
		// The lists are appended and the highlight moved to the new last index before the insert;
		// DialogClickOk reads that index right after this call.
		projectIdList.add(projectId);
		titleList.add(projectName);
		gHighSelectIndex = titleList.size()-1;
		dbOpenHelp.insert("excelProjectTable", null, cv);			// 保存到DB
		// 更新gridview的adapter的数据
		myAdapter.AddItem(projectName, null);
	}
	
	// 删除一个向导（条目）
	public void DeleteOneProject(int position)
	{
		// -1 means nothing is highlighted; any other index outside the lists throws from
		// projectIdList.get.
		if(position == -1)
			return;
		
		String projectId = projectIdList.get(position);
		// The line rows go first, then the project row, both matched by project_id.
		dbOpenHelp.delete("excelLineTable", "project_id='"+projectId+"'", null);
		dbOpenHelp.delete("excelProjectTable", "project_id='"+projectId+"'", null);
		
		// The highlight is cleared because every index after position shifts down by one.
		gHighSelectIndex = -1;
		titleList.remove(position);			// 删除向导列表
		projectIdList.remove(position);		// 删除向导ID列表
		myAdapter.DeleteItem(position);
		myAdapter.notifyDataSetChanged();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		//当按下左上回按钮时，返回
		case R.id.backId:
			this.finish();
			break;
		//删除按钮：删除选中的一个或多个项目
		case R.id.refreshs:
			//获得选中项目个数
			 ArrayList<Boolean> mSelectList=myAdapter.getSelelctItem();
			 int selectCount=0;
			 for(int i=0;i<mSelectList.size();i++){
				 if(mSelectList.get(i))
					 selectCount=selectCount+1;
			 }
			 //每次删除第一个选中的项目
			for(int j=0;j<selectCount;j++){/*所有要删除的项目循环删除*/
				int size = mSelectList.size();
				for(int l = 0; l < size; l++){
					if(mSelectList.get(l))
					{
						DeleteOneProject(l);
						break;
					}
				}
			}
			break;
	    //创建项目按钮：输入项目名称后创建项目
    	case R.id.share:
    		
    		//对话框的编写
			EditText editText=new EditText(this);
			editText.setText("");
			
			new AlertDialog.Builder(this)
					.setTitle(R.string.new_projectname)
					.setView(editText)
					.setPositiveButton(R.string.alert_dialog_ok,new DialogClickOk(editText))
					.setNegativeButton(R.string.alert_dialog_cancel,new DialogClickCancel(editText)).show();
           break;
		default:
			break;
		}
	}
    private void addItem(SingleSketchView... items){
    	for(SingleSketchView item: items){
    		// Notifies after each item, so cells appear as they are published.
    		myAdapter.AddItem(item);
    		myAdapter.notifyDataSetChanged();
    	}
    }
    /**
     * Decodes SDCARD/excel/<name> for each title in the background and publishes a grid item for
     * each, with no picture when the file does not decode, so cell i is title i. An exception
     * stops the remaining files.
     */
    class InflateTask extends AsyncTask<Object, SingleSketchView, Void>
    {
    	private ArrayList<String> fileList = null;
    	public InflateTask(ArrayList<String> data) {
    		fileList = data;
    	}
		@Override
		protected Void doInBackground(Object... params) {
			Trace.i("doInBackground!");
			 try {
				 Trace.i("file list size:" + fileList.size());
					for(int index=0;index < fileList.size();index++) {
						String path=Constant.SDCARD+"excel/";
						String fileName=path+fileList.get(index);
						Trace.i("file name:" + fileName);
						Bitmap bitmap=BitmapFactory.decodeFile(fileName);
						// Built on the background thread; publishProgress is what hands it to the
						// UI thread.
						SingleSketchView item = new SingleSketchView(fileList.get(index), bitmap);
						this.publishProgress(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}			
			return null;
		}
		@Override
        protected void onProgressUpdate(SingleSketchView... item) {
			// Runs on the UI thread, where the adapter may be changed.
			ExcelProjectListActivity.this.addItem(item);
	    }
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
    }
  //对话框
	public class DialogClickOk implements DialogInterface.OnClickListener{
		private EditText editText;
		public DialogClickOk(EditText editText){
			this.editText=editText;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String name=editText.getText().toString();
			// Only a non-empty name creates a project; a name made only of spaces passes this
			// check.
			if(!name.isEmpty()){
				dialog.dismiss();
				addNewProject(name);//插入数据库
				//跳转到ExcelProjectActivity
				String projectId = projectIdList.get(gHighSelectIndex);
				String projectName = titleList.get(gHighSelectIndex);
		    	Intent intent=new Intent(ExcelProjectListActivity.this,ExcelProjectActivity.class);
		    	Bundle bundle=new Bundle(); 
		    	bundle.putString("project_id", projectId);
		    	bundle.putString("project_name", projectName);
		    	bundle.putString("model_id", model_id);
		    	intent.putExtras(bundle);
		    	startActivityForResult(intent, REQUEST_CODE);
			}
		
		}
	}
	public class DialogClickCancel implements DialogInterface.OnClickListener{
		private EditText editText;
		public DialogClickCancel(EditText editText){
			this.editText=editText;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
		
	}
}
