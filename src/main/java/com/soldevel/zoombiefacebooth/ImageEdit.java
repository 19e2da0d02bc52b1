/*
 * Runs a portrait photo editor. The chosen image is decoded, turned upright from its EXIF
 * orientation and scaled to the display height, then placed as the first child of the jay layout.
 * Stickers picked from a grid dialog are stacked above it as more SandboxView children. The
 * draggableviews list mirrors those sticker children in order, and unDoneViews feeds redo, so
 * undo, redo and the delete dialog must change the layout and the list together. Save and share
 * render jay's drawing cache to external storage, and a stored install referrer is reported once
 * over HTTP on a background thread.
 */
package com.soldevel.zoombiefacebooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageEdit extends Activity {
	private static final String TAG = "Touch";
	// These matrices will be used to move and zoom image
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	// We can be in one of these 3 states
	public final static int NONE = 0;
	public final static int DRAG = 1;
	public final static int ZOOM = 2;
	public static int mode = NONE;
	// Remember some things for zooming
	PointF start = new PointF();
	private float[] matrixValues = new float[9];
	public static PointF mid = new PointF();
	float oldDist;

	private LinearLayout linear1;
	private RelativeLayout rootedit;
	private int selectionId;
	private Bitmap text;

	private Uri u;
	/**
	 * Raised when a sticker is picked or redone and lowered on undo.
	 */
	private int viewCount;
	private Bitmap main;
	/**
	 * Holds the file chosen by the latest saveImageToSDCard call, shared by all instances because
	 * it is static.
	 */
	private static File imageFile;

	/**
	 * Stacking layer for the edit: child 0 is the base image view added by intialwidgets and each
	 * later child is a sticker, and save and share capture the whole layer.
	 */
	private RelativeLayout jay;
	private Bitmap funItem;
	Dialog raterequest;
	AdView adView;

	AdRequest adRequest;

	public final int CATEGORY_ID = 0;
	private int selectedCategory = 0;
	private boolean isInitialized = false;
	/**
	 * Set when the image arrives as the intent's data rather than as an extra; convertBitmap then
	 * reads the URI as a file URI and clears the flag.
	 */
	public boolean isOutSide = false;
	ProgressDialog dialog;

	private ColorPicker colorPickerDialog;
	private boolean fromCamera = false;
	/**
	 * Stickers in the same order as jay's children from index 1 on, so list entry n matches child
	 * n + 1; undo, redo and both delete paths keep the two aligned.
	 */
	private ArrayList<View> draggableviews = new ArrayList<View>();
	/**
	 * Views removed by undo, newest last; redo takes from the end and puts the view back on top.
	 */
	private ArrayList<View> unDoneViews = new ArrayList<View>();
	private int selectedColor = 0xFF000000;
	InterstitialAd mInterstitialAd;
	private Context mContext;
	Handler handler;
	Timer timer;
	ConnectionDetector detect_connection;
	int tickCount = 0;
	ProgressBar pbar;
	private RelativeLayout relativeLayoutgone;

	protected void onCreate(Bundle savedInstanceState) {
		// Portrait is requested before the layout is set, so the editor is first laid out in that
		// orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_edit);

		intialwidgets();
		SharedPreferences sharedpreferences = getSharedPreferences("REFF",
				Context.MODE_PRIVATE);
		Boolean send = sharedpreferences.getBoolean("send", false);
		String ref = sharedpreferences.getString("referrer", "");

		// The referrer is reported only while the send flag is unset; trackReferrerAtributes sets
		// it after a 200 reply, and an empty stored referrer skips the call.
		if (!send && !ref.isEmpty()) {
			trackReferrerAtributes(ref);
		}
	}

	/**
	 * Sends the stored referrer on a new thread so the network call stays off the main thread; an
	 * invalid escape or encoding error in the stored value is caught here and nothing is sent.
	 */
	private void trackReferrerAtributes(String ref) {

		try {
			// The stored referrer is URL-decoded, then encoded again as the value of the callback's
			// id parameter.
			final String referrer = URLEncoder.encode(
					URLDecoder.decode(ref, "UTF-8"), "UTF-8");
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					HttpClient client = new DefaultHttpClient();

					HttpGet request = new HttpGet(
							"http://referrer-callback.example/apps/callback.php?id="
									+ referrer);

					Log.d("test", referrer);

					// A failed request leaves response null, which skips the flag update, so the
					// next launch tries again.
					HttpResponse response = null;
					try {
						response = client.execute(request);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (response != null && response.getStatusLine() != null) {
						if (response.getStatusLine().getStatusCode() == 200) {
							HttpEntity entity = response.getEntity();
							try {
								// The body is read and discarded, which consumes the entity.
								EntityUtils.toString(entity);
							} catch (IOException e) {
								e.printStackTrace();
							}

							SharedPreferences sharedpreferences = getSharedPreferences(
									"REFF", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedpreferences
									.edit();
							// Marking the referrer as sent stops onCreate from reporting it on
							// later launches.
							editor.putBoolean("send", true);
							editor.commit();
							editor.apply();
						}
					}
				}
			});
			thread.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a blocking progress dialog and polls once a second for the interstitial ad; the
	 * Handler is bound to the calling thread's looper, so this must be called on the main thread,
	 * and each tick then runs there.
	 */
	private void startTimer() {
		dialog = ProgressDialog.show(ImageEdit.this, null, "please wait...",
				false, false);

		timer = new Timer();
		tickCount = 0;
		handler = new Handler();

		// The first tick fires at once and the later ones every 1000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						tickCount++;
						// Once the ad has loaded it is shown, and the timer and dialog are torn
						// down so no later tick shows it again.
						if (mInterstitialAd.isLoaded()) {
							mInterstitialAd.show();
							if (timer != null) {
								timer.cancel();
								timer = null;
								dialog.dismiss();
							}
						}

						// Gives up on the sixth tick: ticks at 0, 1000, … 5000 ms bring tickCount
						// to 6, and the editor layout is then rebuilt from the intent.
						if (tickCount > 5) {
							if (timer != null) {
								timer.cancel();
							}
							timer = null;
							dialog.dismiss();
							setContentView(R.layout.image_edit);
							intialwidgets();

						}

					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Loads the banner ad, resolves the source image from the intent and puts it into jay as the
	 * base SandboxView before wiring the buttons.
	 */
	private void intialwidgets() {

		adView = findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
		LinearLayout hLay = findViewById(R.id.belowlinear);
		hLay.getChildCount();
		jay = findViewById(R.id.jay);
		// A Uri extra under "image" or a Bitmap extra under "bitmap" is tried first; with neither,
		// the intent's own data URI is used and isOutSide is set so convertBitmap treats it as a
		// file URI.
		Uri u = getIntent().getParcelableExtra("image");
		Bitmap b = getIntent().getParcelableExtra("bitmap");
		fromCamera = getIntent().getBooleanExtra("camera", false);
		if (u == null && b == null) {
			u = getIntent().getData();
			isOutSide = true;
		}
		try {
			// A passed Bitmap is used as is, skipping decoding, EXIF rotation and scaling.
			if (b == null) {
				main = convertBitmap(u);
			} else {
				main = b;
			}
			// The base image gets category 100 and is not added to draggableviews, so it is never
			// offered in the delete grid.
			SandboxView sandboxView = new SandboxView(this, main, 100);
			jay.addView(sandboxView);
			drawcontrols();
			drawCategories();
		} catch (Exception e) {
			Toast.makeText(
					ImageEdit.this,
					"Problem with the selected image please select another image.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Informational dialog whose only button dismisses it.
	 */
	public void comingsoonDailog() {
		new AlertDialog.Builder(this)
				.setTitle("Face Changer Pro")
				.setMessage("Available in next update for free. Stay tuned.. :)")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setIcon(R.mipmap.ic_launcher).show();

	}

	@SuppressLint("NewApi")
	public void showAlertDailog(int idx) {
		showDialog(idx);
		selectionId = idx;
	}

	/**
	 * Sizes the bitmap to the text's own metrics: with an ascent of -18.6 and a descent of 4.9,
	 * baseline is 19 and height is (int)(19 + 4.9 + 0.5) = 24, and the text is drawn from x 0 on
	 * that baseline.
	 */
	public Bitmap textAsBitmap(String text, float textSize, int textColor) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTextAlign(Align.LEFT);
		float baseline = (int) (-paint.ascent() + 0.5f); // ascent() is negative
		int width = (int) (paint.measureText(text) + 0.5f); // round
		int height = (int) (baseline + paint.descent() + 0.5f);
		Bitmap image = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawText(text, 0, baseline, paint);
		return image;
	}

	@SuppressLint("NewApi")
	public void drawCategories() {
		ImageView addSticker = findViewById(R.id.a1);
		addSticker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertDailog(1);
			}

		});

	}

	/**
	 * Maps a content URI to a file path through the media DATA column of the first row; when the
	 * resolver returns no cursor, the URI's own path is used.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) {
			return contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String path = cursor.getString(idx);
			cursor.close();
			return path;
		}
	}

	/**
	 * Converts radians to degrees, so π/2 gives 90.
	 */
	private static float getDegreesFromRadians(float radians) {
		return (float) ((radians * 180) / Math.PI);
	}

	private void drawcontrols() {

		ImageView share = findViewById(R.id.share);
		ImageView save = findViewById(R.id.save);
		ImageView delete = findViewById(R.id.delete);
		ImageView undo = findViewById(R.id.undo);
		ImageView redo = findViewById(R.id.redo);
		undo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only stickers can be undone and child 0 stays: with the base plus k stickers the
				// last child is removed, jay then has k children, and draggableviews.remove(k - 1)
				// drops the matching last sticker.
				if (jay.getChildCount() > 1) {
					View sb = jay.getChildAt(jay.getChildCount() - 1);
					// selectionId follows the category of the view being undone.
					if (sb instanceof SignatureView) {
						SignatureView signatureView = (SignatureView) sb;
						selectionId = signatureView.getSelectedCategory();
					}

					if (sb instanceof SandboxView) {
						SandboxView sandboxView = (SandboxView) sb;
						selectionId = sandboxView.getSelectedCategory();
					}

					// The removed view is kept so redo can put back the same instance.
					unDoneViews.add(sb);
					jay.removeViewAt(jay.getChildCount() - 1);
					draggableviews.remove(jay.getChildCount() - 1);
					jay.invalidate();
					viewCount = viewCount - 1;
				}

			}
		});
		redo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Redo appends to both jay and draggableviews, so the restored sticker goes on top
				// and the two stay aligned.
				if (unDoneViews.size() > 0) {
					View sb = unDoneViews.get(unDoneViews.size() - 1);
					if (sb instanceof SignatureView) {
						SignatureView signatureView = (SignatureView) sb;
						selectionId = signatureView.getSelectedCategory();
					}
					if (sb instanceof SandboxView) {
						SandboxView sandboxView = (SandboxView) sb;
						selectionId = sandboxView.getSelectedCategory();
					}
					jay.addView(sb);
					draggableviews.add(sb);
					unDoneViews.remove(unDoneViews.size() - 1);
					viewCount = viewCount + 1;
					jay.invalidate();
				}

			}
		});

		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With two or more stickers the user picks one from a grid; with exactly one, it
				// is removed directly, since it is both draggableviews entry 0 and jay's last
				// child.
				if (jay.getChildCount() > 2) {
					Dialog d = createDeleteThumsDialog();
					d.show();
				} else if (jay.getChildCount() > 1) {

					draggableviews.remove(0);
					jay.removeViewAt(jay.getChildCount() - 1);

					jay.invalidate();
				}

			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The drawing cache gives a bitmap of jay with the base image and all stickers
				// composited; it is switched off afterwards, which drops the cached copy.
				jay.setDrawingCacheEnabled(true);
				Bitmap save = jay.getDrawingCache();
				// The toast shows only on success; a failure is logged inside saveImageToSDCard.
				boolean success = saveImageToSDCard(save);

				if (success) {
					Toast.makeText(ImageEdit.this, "Saved successfully",
							Toast.LENGTH_SHORT).show();
				}
				jay.setDrawingCacheEnabled(false);
			}
		});

		share.setOnClickListener(new OnClickListener() {

			// Shadows the static imageFile, so sharing does not change which file save last wrote.
			private File imageFile;

			@Override
			public void onClick(View v) {
				jay.setDrawingCacheEnabled(true);
				Bitmap save = jay.getDrawingCache();
				File sdCardFile = Environment.getExternalStorageDirectory();
				// Sharing is skipped without a message when external storage cannot be written.
				if (sdCardFile.canWrite()) {

					File viewerFile = new File(sdCardFile, "Zombie Photo Booth");

					viewerFile.mkdirs();
					// A fixed name is reused and the old file deleted first, so each share
					// overwrites the previous export.
					imageFile = new File(viewerFile, "ZombiePhotoBooth.png");
					if (imageFile.exists()) {
						imageFile.delete();
					}
					FileOutputStream fileStream;
					try {
						imageFile.createNewFile();
						fileStream = new FileOutputStream(imageFile);
						// PNG keeps the capture lossless; the quality value 100 has no effect for
						// PNG.
						save.compress(CompressFormat.PNG, 100, fileStream);

						fileStream.close();

						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("image/*");
						// The receiving app gets a file URI pointing at the exported PNG.
						i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
						startActivity(i);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				jay.setDrawingCacheEnabled(false);
			}

		});

	}

	/**
	 * Returns true only after the bitmap has been written; a null bitmap or unwritable storage
	 * returns false.
	 */
	public boolean saveImageToSDCard(Bitmap b) {
		if (b != null) {
			try {
				File sdCardFile = Environment.getExternalStorageDirectory();
				if (sdCardFile.canWrite()) {
					File viewerFile = new File(sdCardFile, "Zombie Photo Booth");

					viewerFile.mkdirs();

					// Takes the first free numbered name: with ZombiePhotoBooth0.png and
					// ZombiePhotoBooth1.png present it creates ZombiePhotoBooth2.png, and it
					// registers the file with the media store before the bytes are written.
					for (int i = 0; i < Integer.MAX_VALUE; i++) {
						imageFile = new File(viewerFile, "ZombiePhotoBooth" + i
								+ ".png");
						if (imageFile.exists()) {
							continue;
						} else {
							imageFile.createNewFile();

							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA,
									imageFile.getAbsolutePath());
							values.put(MediaStore.Images.Media.MIME_TYPE,
									"image/jpeg");
							getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
							break;
						}
					}

					FileOutputStream fileStream = new FileOutputStream(
							imageFile);
					// The bitmap is written as JPEG at quality 70, the type registered with the
					// media store.
					b.compress(Bitmap.CompressFormat.JPEG, 70, fileStream);
					fileStream.close();
					return true;
				} else {
					Log.e("", "IOUtility - Cannot write to SD Card");
					return false;
				}
			} catch (Exception e) {
				Log.e("", "IOUtility - Error - " + e);
				e.printStackTrace();
				MediaStore.Images.Media.insertImage(
						getContentResolver(), b, "Zombie Photo Booth",
						"edited by Zombie Photo Booth");
			}
		}
		return false;

	}

	/**
	 * Decodes the image behind uri, turns it upright from its EXIF orientation and scales it so
	 * its height equals the display height.
	 */
	public Bitmap convertBitmap(Uri uri) {
		Bitmap bitmap = null;
		File file = null;
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false; // Disable Dithering mode
		bfOptions.inPurgeable = true; // Tell to gc that whether it needs free
										// memory, the Bitmap can be cleared
		bfOptions.inInputShareable = true; // Which kind of reference will be
											// used to recover the Bitmap data
											// after being clear, when it will
											// be used in the future

		if (isOutSide) {
			// For intent-data images the URI string is parsed as a file URI; the flags are reset
			// so later calls take the resolver path.
			try {
				file = new File(new URI(uri.toString()));
			} catch (URISyntaxException e2) {
				e2.printStackTrace();
			}

			isOutSide = false;
			fromCamera = false;
		} else
			file = new File(getRealPathFromURI(uri));

		// A missing file leaves fs null and so the decoded bitmap null.
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			if (fs != null)
				bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
						bfOptions);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		ExifInterface exif = null;

		try {
			exif = new ExifInterface(file.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A file with no orientation tag reads as ORIENTATION_NORMAL; only the 90, 180 and 270
		// tags lead to a rotation, and any other value leaves the image as decoded.
		int exifOrientation = exif.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);

		int rotate = 0;

		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotate = 90;
			break;

		case ExifInterface.ORIENTATION_ROTATE_180:
			rotate = 180;
			break;

		case ExifInterface.ORIENTATION_ROTATE_270:
			rotate = 270;
			break;
		}
		// Both limits are the display height, so getResizedBitmap takes its height branch: a 3000
		// x 4000 image on a display 1920 pixels tall becomes 1440 x 1920.
		bitmap = getResizedBitmap(bitmap, getWindowManager().getDefaultDisplay()
				.getHeight(), getWindowManager().getDefaultDisplay()
				.getHeight());

		// Scaling comes before rotation, so for a 90 or 270 degree image the display-height limit
		// applies to the stored height, which becomes the width; the rotated result is copied into
		// a mutable ARGB_8888 bitmap.
		if (rotate != 0) {

			// Getting width & height of the given image.
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			// Setting pre rotate
			Matrix mtx = new Matrix();
			mtx.preRotate(rotate);

			// Rotating Bitmap
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		return bitmap;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = createThumsDialog(UtilMy.gyms_large, UtilMy.gyms_large, id);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@SuppressLint("NewApi")
	public Dialog createDeleteThumsDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.deletecat,
				findViewById(R.id.layout_root));

		final Dialog builder = new Dialog(this, R.style.TransparentProgressDialog);
		builder.setContentView(layout);

		GridView gridview = layout.findViewById(R.id.gridview);
		gridview.setAdapter(new BaseAdapter() {
			public int getCount() {
				return draggableviews.size();
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			// Recycled cells are reused as ImageViews; only SandboxView stickers set a picture, so
			// a cell for any other view keeps whatever image it had.
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView;
				if (convertView == null) {
					imageView = new ImageView(ImageEdit.this);
					imageView.setLayoutParams(new GridView.LayoutParams(100,
							100));
					imageView.setPadding(5, 5, 5, 5);

				} else {
					imageView = (ImageView) convertView;
				}
				View v = draggableviews.get(position);
				if (v instanceof SandboxView) {
					SandboxView sand = (SandboxView) v;
					imageView.setImageBitmap(sand.getBitmap());
				}

				return imageView;

			}
		});
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				builder.dismiss();

				// child 0 of jay is the base image, so sticker n sits at n + 1
				draggableviews.remove(position);
				jay.removeViewAt(position + 1);
				jay.invalidate();
			}
		});
		ImageView close = layout.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		return builder;
	}

	@SuppressLint("NewApi")
	public Dialog createThumsDialog(final Integer[] smallarray,
			final Integer[] bigarray, final int selectId) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.category,
				findViewById(R.id.layout_root));

		final Dialog builder = new Dialog(this, R.style.TransparentProgressDialog);
		builder.setContentView(layout);
		GridView gridview = layout.findViewById(R.id.gridview);
		gridview.setAdapter(new BaseAdapter() {
			public int getCount() {
				return smallarray.length;
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView;
				if (convertView == null) {
					imageView = new ImageView(ImageEdit.this);
					imageView.setLayoutParams(new GridView.LayoutParams(100,
							100));
					imageView.setPadding(5, 5, 5, 5);

				} else {
					imageView = (ImageView) convertView;
				}

				imageView.setImageResource(smallarray[position]);
				return imageView;

			}
		});
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each pick decodes a new bitmap that becomes jay's top child and the last entry
				// of draggableviews, tagged with selectId so undo and redo can restore
				// selectionId.
				Bitmap sticker = BitmapFactory.decodeResource(getResources(),
						bigarray[position]);

				SandboxView sandBoxView = new SandboxView(ImageEdit.this,
						sticker, selectId);
				jay.addView(sandBoxView);
				draggableviews.add(sandBoxView);
				viewCount++;
				funItem = sticker;
				builder.dismiss();
			}
		});
		ImageView close = layout.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		return builder;

	}

	/**
	 * Scales to the larger target side while keeping aspect ratio, height argument first: for 800
	 * x 600 with newWidth 1200 and newHeight 900, width is fixed at 1200 and height becomes 600 *
	 * 1200 / 800 = 900; integer division truncates.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		Bitmap mbm = null;
		if (newWidth > newHeight) {
			int scaledWidth = newWidth;
			int scaledHeight = ((height * scaledWidth) / width);
			mbm = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight,
					true);
		} else {
			int scaledHeight = newHeight;
			int scaledWidth = ((width * scaledHeight) / height);
			mbm = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight,
					true);
		}

		return mbm;
	}

	/**
	 * Rotates about the bitmap's centre; when a new bitmap is produced the input is recycled, so
	 * callers must not use it afterwards. A zero angle or null input is returned unchanged.
	 */
	public Bitmap rotate(Bitmap in, int angle) {

		if (angle != 0 && in != null) {
			Matrix mat = new Matrix();

			mat.setRotate(angle, in.getWidth() / 2.0f, in.getHeight() / 2.0f);
			try {
				Bitmap temp = Bitmap.createBitmap(in, 0, 0, in.getWidth(),
						in.getHeight(), mat, true);
				if (in != temp) {
					in.recycle();
					in = temp;
				}
			} catch (OutOfMemoryError e) {
				throw e;
			}

		}
		return in;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {

		// With any sticker on jay the user is asked whether to save before leaving; with only the
		// base image the activity closes directly.
		if (jay.getChildCount() > 1) {
			android.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			alertDialogBuilder.setTitle("Funny Pic Edit");

			// set dialog message
			alertDialogBuilder
					.setMessage("Save changes?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// Yes saves the composited view the same way as the save
									// button, then leaves whether or not saving succeeded.
									jay.setDrawingCacheEnabled(true);
									Bitmap save = jay.getDrawingCache();

									boolean success = saveImageToSDCard(save);

									if (success) {
										Toast.makeText(ImageEdit.this,
												"Saved successfully",
												Toast.LENGTH_SHORT).show();
									}
									jay.setDrawingCacheEnabled(false);
									ImageEdit.super.onBackPressed();
									ImageEdit.this.finish();

								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									ImageEdit.super.onBackPressed();
									finish();
								}
							});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			ImageEdit.super.onBackPressed();
			finish();
		}

	}

}
