package com.Bralatro.iMeter.sketch3;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One Excel project (extras project_id, project_name, model_id): its name, then its rows from
 * excelLineTable under the named columns of its template in excelModeTable. Closing it saves a
 * picture of the table as Constant.SDCARD + "excel/" + project_name, the picture
 * ExcelProjectListActivity shows for the project.
 */
public class ExcelProjectActivity extends Activity {
	private static final String COLUMNS = "colume1,colume2,colume3,colume4,colume5,colume6,colume7";

	private TableLayout table;
	private String projectName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.excel_project);
		Bundle extras = getIntent().getExtras();
		projectName = extras.getString("project_name");
		((TextView) findViewById(R.id.excelProjectName)).setText(projectName);
		table = findViewById(R.id.excelTable);

		DBOpenHelper db = new DBOpenHelper(this);
		// The template's columns with a name; the line rows show these columns only.
		ArrayList<Integer> used = new ArrayList<Integer>();
		TableRow header = new TableRow(this);
		Cursor cursor = db.rawQuery("select " + COLUMNS + " from excelModeTable where model_id=?",
				new String[]{extras.getString("model_id")});
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String name = cursor.getString(i);
				if (name != null && !name.isEmpty()) {
					used.add(i);
					header.addView(cell(name));
				}
			}
		}
		cursor.close();
		table.addView(header);

		cursor = db.rawQuery("select " + COLUMNS + " from excelLineTable where project_id=? order by id",
				new String[]{extras.getString("project_id")});
		while (cursor.moveToNext()) {
			TableRow row = new TableRow(this);
			for (int i : used) {
				row.addView(cell(cursor.getString(i)));
			}
			table.addView(row);
		}
		cursor.close();
	}

	private TextView cell(String text) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextColor(Color.BLACK);
		view.setPadding(12, 8, 12, 8);
		return view;
	}

	/** Every closing screen passes here, whether by finish() or by the back key. */
	@Override
	protected void onPause() {
		super.onPause();
		saveTablePicture();
	}

	/** Draws the table into a bitmap (at least 1x1, so the list always finds a picture) and saves it as PNG. */
	private void saveTablePicture() {
		File dir = new File(Constant.SDCARD + "excel/");
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(table.getWidth(), 1),
				Math.max(table.getHeight(), 1), Bitmap.Config.ARGB_8888);
		table.draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, projectName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
