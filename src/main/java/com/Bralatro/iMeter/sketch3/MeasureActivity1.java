package com.Bralatro.iMeter.sketch3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.BleCallbackActivity;
import com.Bralatro.Pro.R;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.Bralatro.iMeter.sketch3.util.Constant;
import com.Bralatro.iMeter.sketch3.util.PackageParser;
import com.MelbeVik.Mc_AsyncTask2;
import com.MelbeVik.Mc_AsyncTask3;
import com.MelbeVik.Mc_AsyncTask5;
import com.selvobex.loAndroid.drawingboard.ICanvasCallBack;
import com.selvobex.loAndroid.drawingboard.LoCanvas;
import com.selvobex.loAndroid.drawingboard.Mc_Object;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;
import com.selvobex.loAndroid.drawingboard.TextsPaint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The sketch editor: the scene's picture with its lines and notes on a LoCanvas, and the tools.
 * It is opened with the scene as the Serializable extra "mc_scene". Readings from the meter label
 * the selected line.
 */
public class MeasureActivity1 extends BleCallbackActivity implements ICanvasCallBack, View.OnClickListener {

	private Mc_Scene mc_scene;
	private LoCanvas loCanvas;
	private DBOpenHelper dbOpenHelp;
	/**
	 * The objects as stored in the table, set once loaded; save compares the canvas with them.
	 */
	private List<Mc_Object> objects;
	private View lineTool, textTool, utilsBar;
	private EditText measureValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measure_activity1);
		mc_scene = (Mc_Scene) getIntent().getSerializableExtra("mc_scene");
		loCanvas = findViewById(R.id.lo_canvas);
		lineTool = findViewById(R.id.line_tool);
		textTool = findViewById(R.id.text_tool);
		utilsBar = findViewById(R.id.utils_bar);
		measureValue = findViewById(R.id.measure_value);
		int[] buttons = {R.id.line_tool, R.id.text_tool, R.id.undo, R.id.save, R.id.pdf,
				R.id.bar_ok, R.id.bar_delete, R.id.bar_cancel};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		loCanvas.setListener(this);
		loCanvas.setBitmapUrl(mc_scene.getS_img_url());
		dbOpenHelp = DBOpenHelper.getDbIntance(getApplicationContext());
		new Mc_AsyncTask2(this, dbOpenHelp, mc_scene).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loCanvas.onClear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.line_tool:
			case R.id.text_tool:
				loCanvas.setPaintType(v == lineTool ? LoCanvas.PaintType.LINE_PAINT : LoCanvas.PaintType.TEXT_PAINT);
				lineTool.setSelected(v == lineTool);
				textTool.setSelected(v == textTool);
				break;
			case R.id.undo:
				loCanvas.undo();
				break;
			case R.id.save:
				save();
				break;
			case R.id.pdf:
				new Mc_AsyncTask5(this, mc_scene.getS_name()).execute();
				break;
			case R.id.bar_ok:
				loCanvas.setMeasureValue(measureValue.getText().toString());
				break;
			case R.id.bar_delete:
				loCanvas.deleteUtilsBarCaller();
				break;
			case R.id.bar_cancel:
				loCanvas.restoreInitHandlerStatus();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (!loCanvas.modify) {
			super.onBackPressed();
			return;
		}
		new AlertDialog.Builder(this).setMessage(R.string.save_changes)
				.setPositiveButton(R.string.tool_save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						save();
					}
				})
				.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	@SuppressWarnings("unchecked")
	private void save() {
		new Mc_AsyncTask3(this, dbOpenHelp).execute(objects, loCanvas.save());
	}

	/**
	 * Results of the tasks: 0, the scene's objects from Mc_AsyncTask2; 1, Mc_AsyncTask3 has saved.
	 */
	@SuppressWarnings("unchecked")
	public void onPostExecute(Object result, int type) {
		switch (type) {
			case 0:
				objects = (List<Mc_Object>) result;
				loCanvas.restore(objects, mc_scene.getID());
				break;
			case 1:
				finish();
				break;
		}
	}

	/**
	 * Writes the canvas as the thumbnail the sketch list shows; Mc_AsyncTask3 calls it off the UI
	 * thread.
	 */
	public void saveShotToFile() {
		File file = new File(Constant.SDCARD + "ListShot/" + mc_scene.getImageFileName() + ".jpg");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			getLoCanvas().getPDFBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public LoCanvas getLoCanvas() {
		return loCanvas;
	}

	/**
	 * Hides the line's bar and shows no tool chosen.
	 */
	@Override
	public void onStateChange(int state) {
		runOnUiThread(new Runnable() {
			public void run() {
				utilsBar.setVisibility(View.GONE);
				lineTool.setSelected(false);
				textTool.setSelected(false);
			}
		});
	}

	@Override
	public void onUtilsBar() {
		measureValue.setText("");
		utilsBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks for the new note's text; a note left without text (empty, or the dialog cancelled) is
	 * removed.
	 */
	@Override
	public void onAddTextBlock(final TextsPaint textsPaint) {
		final EditText text = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.note_text).setView(text)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						textsPaint.attachRect(text.getText().toString(), true);
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (textsPaint.isInvalidate()) {
							textsPaint.onClear();
						}
					}
				}).show();
	}

	/**
	 * A reading from the meter, in metres, labels the selected line.
	 */
	@Override
	public void handleData(byte[] data) {
		String result = PackageParser.parse(data, PackageParser.UNIT_TYPE_M).result;
		// A packet of a type the parser does not know carries no reading and leaves the line as it is.
		if (result != null)
			loCanvas.setMeasureValue(result);
	}

	@Override
	public void didOpenPort() {

	}
}
