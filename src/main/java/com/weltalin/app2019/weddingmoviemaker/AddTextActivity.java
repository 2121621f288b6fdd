/*
 * Lets the user type a caption, style it on a live preview TextView, and render that preview into
 * a bitmap for the screen that opened it. onCreate wires the toolbar buttons, opens the text entry
 * dialog at once, lists the files in the "fonts" asset folder for the style grid, and scales the
 * views to the display. The three dialog builders share the previewText, typeface, textColor and
 * textPending fields: the entry dialog sets the text, the font dialog sets the typeface, and the
 * color dialog sets the color. On done, the preview is drawn into an ARGB_8888 bitmap and stored
 * in the static stickBit field of one of three activities, chosen by EditActivity.act, before the
 * activity finishes with RESULT_OK.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltalin.app2019.weddingmoviemaker.adapter.TextAdapter;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

public class AddTextActivity extends Activity{

	SeekBar sizeSeekBar;

	TextView titleView, previewText;
	ImageView addButton, doneButton, styleButton, colorButton, sizeButton;
	ImageView backButton;
	TextAdapter textAdapter;
	String fontNames[];
	Typeface typeface;
	/**
	 * Stays true until the first non-empty submit in the text dialog. While it is true, Cancel in
	 * that dialog also leaves the activity through onBackPressed.
	 */
	boolean textPending = true;

	private OpacityBar opacityBar;
	/**
	 * The picker and both bars are looked up again each time the color dialog is built, so they
	 * always point at the views of the latest dialog.
	 */
	private ColorPicker picker;

	private SVBar svBar;
	
	/**
	 * ARGB color with alpha 0xFF (fully opaque). It seeds the color picker and is overwritten only
	 * when the color dialog's OK is pressed.
	 */
	int textColor = 0xFF80FF00;
RelativeLayout seekLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtext);

		// Sets the fullscreen window flag after setContentView, so the content sits under no
		// status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		seekLayout = (RelativeLayout) findViewById(R.id.seek_lay);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		doneButton = (ImageView) findViewById(R.id.done);
		styleButton = (ImageView) findViewById(R.id.style);
		colorButton = (ImageView) findViewById(R.id.color);
		addButton = (ImageView) findViewById(R.id.add);

		sizeButton = (ImageView) findViewById(R.id.size);


		titleView = (TextView) findViewById(R.id.title);
		previewText = (TextView) findViewById(R.id.text);
		// This asset font is used for the screen title and for the dialog titles and input. It is
		// separate from the fonts the user picks for the preview.
		typeface = Typeface.createFromAsset(getAssets(),
				"Montserrat-Regular_0.otf");
		titleView.setTypeface(typeface);

		sizeSeekBar = (SeekBar) findViewById(R.id.size_seek);

		// The seek range 0..100 maps to a text size of progress + 10, so 10..110 sp. Progress 40
		// gives 40 + 10 = 50, which matches the setTextSize(50) below, so the slider and the
		// preview start in agreement.
		sizeSeekBar.setMax(100);
		sizeSeekBar.setProgress(40);
		previewText.setTextSize(50);

		sizeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
												  boolean fromUser) {

						// The offset keeps the text visible at progress 0 (10 sp), and the size
						// reaches 110 sp at progress 100. setTextSize(float) reads the value as
						// scaled pixels.
						previewText.setTextSize(progress + 10);

					}
				});

		sizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the size slider row and swaps the icon between pressed and unpressed so
				// it shows whether the row is open.
				if (seekLayout
						.getVisibility() == View.GONE) {
					seekLayout.setVisibility(View.VISIBLE);
					sizeButton.setImageResource(R.drawable.size_pressed);
				} else {
					seekLayout.setVisibility(View.GONE);
					sizeButton.setImageResource(R.drawable.size_unpressed);

				}

			}
		});

		// Opened before anything else while textPending is still true, so cancelling this first
		// entry leaves the screen instead of keeping an empty preview.
		showTextDialog();
		try {
			// Returns names relative to "fonts", so they must be prefixed with "fonts/" when
			// loaded. If listing throws, fontNames keeps its default null and is passed to the
			// adapter that way.
			fontNames = getResources().getAssets().list("fonts");
		} catch (Exception e) {
			e.printStackTrace();

		}

		textAdapter = new TextAdapter(getApplicationContext(), fontNames);


		previewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTextDialog();
				// Every button that opens a dialog also hides the size row and resets its icon,
				// which keeps the toggle state in step with what is shown.
				seekLayout.setVisibility(View.GONE);
				sizeButton.setImageResource(R.drawable.size_unpressed);
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTextDialog();
				seekLayout.setVisibility(View.GONE);
				sizeButton.setImageResource(R.drawable.size_unpressed);
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The size is the preview's current laid-out size. Bitmap.createBitmap throws
				// IllegalArgumentException if either value is 0, so this relies on the view having
				// been measured.
				int height = previewText.getHeight();
				int width = previewText.getWidth();
				// Clears the background so only the glyphs are drawn and the pixels around them
				// stay transparent in the ARGB_8888 bitmap.
				previewText.setBackgroundColor(Color.TRANSPARENT);
				Bitmap textBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(textBitmap);
				// Places the view at the origin so draw() paints into the bitmap starting at its
				// top-left corner.
				previewText.layout(0, 0, width, height);
				previewText.draw(canvas);
				// EditActivity.act selects which screen receives the rendered text
				if (EditActivity.act == 0) {
					EditActivity.stickBit = textBitmap;
					// The bitmap travels through the static field; the intent carries only the
					// target class.
					setResult(RESULT_OK, new Intent(getApplicationContext(),
							EditActivity.class));
					finish();
				} else if (EditActivity.act == 2) {
					StartPageImageActivity.stickBit = textBitmap;
					setResult(RESULT_OK, new Intent(getApplicationContext(),
							StartPageImageActivity.class));
					finish();
				} else {
					EndPageImageActivity.stickBit = textBitmap;
					setResult(RESULT_OK, new Intent(getApplicationContext(),
							EndPageImageActivity.class));
					finish();

				}

			}
		});

		styleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFontDialog();
				seekLayout.setVisibility(View.GONE);
				sizeButton.setImageResource(R.drawable.size_unpressed);

			}
		});

		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showColorDialog();
				seekLayout.setVisibility(View.GONE);
				sizeButton.setImageResource(R.drawable.size_unpressed);

			}
		});

		layoutViews();

	}

	/**
	 * Sizes views by scaling pixel values from a 1080x1920 reference to the real display, with
	 * integer division that truncates. For example, on 720x1280 the back and done buttons get
	 * 95*720/1080 = 63 by 95*1280/1920 = 63, and the toolbar buttons get 270*720/1080 = 180 by
	 * 180*1280/1920 = 120. One params object is shared within each group.
	 */
	void layoutViews(){

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(95 * getResources().getDisplayMetrics().widthPixels / 1080,95
				* getResources().getDisplayMetrics().heightPixels / 1920);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		backButton.setLayoutParams(layoutParams);
		doneButton.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(270 * getResources().getDisplayMetrics().widthPixels / 1080,
				180 * getResources().getDisplayMetrics().heightPixels / 1920);

		addButton.setLayoutParams(buttonParams);
		colorButton.setLayoutParams(buttonParams);
		sizeButton.setLayoutParams(buttonParams);
		styleButton.setLayoutParams(buttonParams);

		RelativeLayout.LayoutParams seekParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 150 * getResources().getDisplayMetrics().heightPixels / 1920);
		seekParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		seekParams.setMargins(0, 0,0, 20 * getResources().getDisplayMetrics().heightPixels / 1920);
		seekLayout.setLayoutParams(seekParams);

		// The thumb bitmap is scaled by the same width and height ratios. On a 720x1280 screen a
		// 90 px wide thumb becomes 90*720/1080 = 60 px wide.
		Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.thumb);

		Bitmap dest = Bitmap.createScaledBitmap(src, src.getWidth() * getResources().getDisplayMetrics().widthPixels / 1080,
				src.getHeight() * getResources().getDisplayMetrics().heightPixels / 1920, true);

		Drawable thumb = new BitmapDrawable(getResources(), dest);
		sizeSeekBar.setThumb(thumb);

	}


	/**
	 * Builds a grid of fonts backed by textAdapter. Tapping an item loads that font file into the
	 * preview and closes the dialog, and close dismisses it with no change. The grid position
	 * indexes fontNames directly, which works because the adapter was built from the same array.
	 */
	void showFontDialog() {
		final Dialog dialog = new Dialog(AddTextActivity.this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// requestWindowFeature must run before setContentView, or Android throws at runtime.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.select_text);

		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.mainLay);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(900 * getResources().getDisplayMetrics().widthPixels / 1080,
				1310 * getResources().getDisplayMetrics().heightPixels / 1920);
		layout.setLayoutParams(layoutParams);

		TextView tv = (TextView) dialog.findViewById(R.id.title);
		tv.setTypeface(typeface);

		ImageView close = (ImageView) dialog.findViewById(R.id.close);


		ImageView icon = (ImageView) dialog.findViewById(R.id.icon);

		RelativeLayout.LayoutParams lp1 =  new RelativeLayout.LayoutParams(64 * getResources().getDisplayMetrics().widthPixels / 1080, 49 * getResources().getDisplayMetrics().heightPixels / 1920);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		// One reference margin of 40 px, scaled to the width, is used on the left of the icon and
		// on the right of the close button.
		int m = 40 * getResources().getDisplayMetrics().widthPixels / 1080;
		lp1.setMargins(m, 0,0,0);
		icon.setLayoutParams(lp1);

		RelativeLayout.LayoutParams lp3 =  new RelativeLayout.LayoutParams(65 * getResources().getDisplayMetrics().widthPixels / 1080, 65 * getResources().getDisplayMetrics().heightPixels / 1920);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp3.setMargins(0, 0, m, 0);
		close.setLayoutParams(lp3);


		GridView gv = (GridView) dialog.findViewById(R.id.stylelist);
		gv.setAdapter(textAdapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				previewText.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/" + fontNames[position]));
				dialog.dismiss();

			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				
			}
		});
		dialog.show();

	}

	/**
	 * Builds the text entry dialog, prefilled with the current preview text. Submit copies
	 * non-empty input to the preview and clears textPending. Cancel leaves the activity only while
	 * no text has been submitted yet. Close just dismisses the dialog, even while text is still
	 * pending.
	 */
	void showTextDialog() {
		final Dialog dialog = new Dialog(AddTextActivity.this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_text_dialog);

		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.mainLay);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(842 * getResources().getDisplayMetrics().widthPixels / 1080,
				579 * getResources().getDisplayMetrics().heightPixels / 1920);
		layout.setLayoutParams(layoutParams);

		TextView tv = (TextView) dialog.findViewById(R.id.title);
		// Asks for the soft keyboard to show as soon as the dialog window appears.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
		ImageView submit = (ImageView) dialog.findViewById(R.id.submit);
		ImageView close = (ImageView) dialog.findViewById(R.id.close);


		ImageView icon = (ImageView) dialog.findViewById(R.id.icon);

		final EditText text = (EditText) dialog.findViewById(R.id.entertext);
		RelativeLayout.LayoutParams lp2 =  new RelativeLayout.LayoutParams(332 * getResources().getDisplayMetrics().widthPixels / 1080, 122 * getResources().getDisplayMetrics().heightPixels / 1920);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		cancel.setLayoutParams(lp2);
		submit.setLayoutParams(lp2);

		tv.setTypeface(typeface);
		text.setTypeface(typeface);

		RelativeLayout.LayoutParams lp1 =  new RelativeLayout.LayoutParams(64 * getResources().getDisplayMetrics().widthPixels / 1080, 61 * getResources().getDisplayMetrics().heightPixels / 1920);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		int m = 40 * getResources().getDisplayMetrics().widthPixels / 1080;
		lp1.setMargins(m, 0,0,0);
		icon.setLayoutParams(lp1);

		RelativeLayout.LayoutParams lp3 =  new RelativeLayout.LayoutParams(65 * getResources().getDisplayMetrics().widthPixels / 1080, 65 * getResources().getDisplayMetrics().heightPixels / 1920);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp3.setMargins(0,0,m, 0);
		close.setLayoutParams(lp3);


		text.setText(previewText.getText());
		// Moves the cursor to the end of the prefilled text so typing appends rather than inserts
		// at the start.
		text.setSelection(text.getText().length());
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (textPending) {
					onBackPressed();
				}
				dialog.dismiss();

			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String textString = text.getText().toString();
				// Only a truly empty string is rejected, so input of spaces alone, such as "  ",
				// passes and becomes the preview text.
				if (textString.equals("")) {
					text.setError("Enter Text");
				} else {
					textPending = false;
					previewText.setText(textString);
					dialog.dismiss();

				}
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				
			}
		});
		dialog.show();

	}

	/**
	 * Builds a fresh color picker each time, seeded with textColor. Only OK writes the chosen
	 * color back to textColor and the preview; cancel and close discard the choice.
	 */
	void showColorDialog() {
		final Dialog dialog = new Dialog(AddTextActivity.this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pop_color);

		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.mainLay);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(900 * getResources().getDisplayMetrics().widthPixels / 1080,
				1310 * getResources().getDisplayMetrics().heightPixels / 1920);
		layout.setLayoutParams(layoutParams);

		TextView tv = (TextView) dialog.findViewById(R.id.title);


		ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
		ImageView ok = (ImageView) dialog.findViewById(R.id.ok);
		ImageView close = (ImageView) dialog.findViewById(R.id.close);


		ImageView icon = (ImageView) dialog.findViewById(R.id.icon);

		RelativeLayout.LayoutParams lp2 =  new RelativeLayout.LayoutParams(332 * getResources().getDisplayMetrics().widthPixels / 1080, 122 * getResources().getDisplayMetrics().heightPixels / 1920);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		cancel.setLayoutParams(lp2);
		ok.setLayoutParams(lp2);

		tv.setTypeface(typeface);


		RelativeLayout.LayoutParams lp1 =  new RelativeLayout.LayoutParams(64 * getResources().getDisplayMetrics().widthPixels / 1080, 61 * getResources().getDisplayMetrics().heightPixels / 1920);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		int m = 40 * getResources().getDisplayMetrics().widthPixels / 1080;
		lp1.setMargins(m, 0,0,0);
		icon.setLayoutParams(lp1);

		RelativeLayout.LayoutParams lp3 =  new RelativeLayout.LayoutParams(65 * getResources().getDisplayMetrics().widthPixels / 1080, 65 * getResources().getDisplayMetrics().heightPixels / 1920);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp3.setMargins(0,0,m, 0);
		close.setLayoutParams(lp3);



		picker = (ColorPicker) dialog.findViewById(R.id.picker);
		svBar = (SVBar) dialog.findViewById(R.id.svbar);
		opacityBar = (OpacityBar) dialog.findViewById(R.id.opacitybar);

		// The picker uses the same 650 reference value on both axes, scaled by width and by height
		// separately, so it is square only when the display matches the 1080x1920 ratio.
		LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(650 * getResources().getDisplayMetrics().widthPixels / 1080,650 * getResources().getDisplayMetrics().heightPixels / 1920);
		lp.gravity = Gravity.CENTER;
		picker.setLayoutParams(lp);
		
		// Connects the saturation/value bar and the opacity bar to the picker, so moving either
		// bar changes the color that getColor() returns.
		picker.addSVBar(svBar);
		picker.addOpacityBar(opacityBar);

		// Setting the old center color shows the current text color next to the new choice. The
		// bars are also seeded so all three controls start from the same color.
		picker.setOldCenterColor(textColor);
		picker.setColor(textColor);
		svBar.setColor(textColor);
		opacityBar.setColor(textColor);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				
				// Saving the color to the field makes the next color dialog open at this color
				// instead of the initial value.
				textColor = picker.getColor();
				previewText.setTextColor(textColor);

				dialog.dismiss();
			}
		});
		

		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				
			}
		});
		dialog.show();

	}
}
