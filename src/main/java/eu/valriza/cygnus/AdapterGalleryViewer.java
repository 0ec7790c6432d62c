package eu.valriza.cygnus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for the thumbnail strip. Thumbnails are decoded off the UI thread and cached in each
 * record's file_icon.
 */
public class AdapterGalleryViewer extends ArrayAdapter<ElementRecords> {
	/**
	 * -1 means no item is selected yet.
	 */
	public int ActualSelected = -1;
	public List<ElementRecords> pr_array;

	private Context c_Context;
	private LayoutInflater inflater;
	private int i_resourceId;

	// definic threadu //
	private ThreadPoolExecutor executor = null;
	
	public AdapterGalleryViewer(Context c, 
			int resourceId,
			List<ElementRecords> pr) {
		super(c, resourceId, pr);
		this.c_Context = c;
		this.i_resourceId = resourceId;
		this.pr_array = pr;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A single worker thread, so thumbnails are decoded one at a time in the order they were
		// requested. It ends once idle, so adapters of closed screens leave no thread behind.
		executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
		executor.setKeepAliveTime(1, TimeUnit.SECONDS);
		executor.allowCoreThreadTimeOut(true);
	} // AdapterGalleryViewer

	/**
	 * The new item is marked before the old one is cleared, so selecting the current index keeps
	 * it marked. An index outside the list throws before ActualSelected changes.
	 */
	public void switchActualSelected(int i_position) {
		try {
			ElementRecords pr = pr_array.get(i_position);
			pr.file_selected = true;

			if (ActualSelected >=0
					&& i_position != ActualSelected) {
				pr = pr_array.get(ActualSelected);
				pr.file_selected = false;
			}

			// zapamataj si... //
			ActualSelected = i_position;

			notifyDataSetChanged();			
		} catch (Exception ex) {
			// ERROR nastala chyba //
		}
	} // switchActualSelected //

	/**
	 * Wraps around: with 5 items, index 4 goes to 0. From -1 it gives 0.
	 */
	public int getNext() {
		int i_return = 0;
		try {
			if (ActualSelected < pr_array.size() -1) {
				i_return = ActualSelected +1;
			} else {
				i_return = 0;
			}

		} catch (Exception ex) {
			// ERROR bola chyba - nastal problem //
		}
		return i_return;
	} // getNext //

	/**
	 * Wraps backwards: with 5 items, index 0 (or -1) gives 4. An empty list gives -1.
	 */
	public int getPrevoius() {
		int i_return = 0;
		try {
			if (ActualSelected > 0) {
				i_return = ActualSelected -1;
			} else {
				i_return = pr_array.size()-1;
			}

		} catch (Exception ex) {
			// ERROR bola chyba - nastal problem //
		}
		return i_return;
	} // getPrevoius //

	public String getItemFilePatch(int i_position) {
		ElementRecords pr = pr_array.get(i_position);
		return pr.file_patch;
	} // getItemFilePatch //
	
	public boolean getItemFileIsSelected(int i_position) {
		ElementRecords pr = pr_array.get(i_position);
		return pr.file_selected;
	} // getItemFileIsSelected //
	
	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv_image;

		// jeden v tabulke prvok //
		ViewHolder viewHolder = null;

		// reusing an existing view //
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// check if we can reuse this viewHolder //
		if (viewHolder == null) {
			boolean b_is_start = false;

			// create the obj //
			convertView = inflater.inflate(i_resourceId, null);
			iv_image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder = new ViewHolder(iv_image, b_is_start);
			convertView.setTag(viewHolder);
		} else {
			iv_image = viewHolder.vh_iv_image;
			// a reused view that showed another position starts that position's load afresh //
			if (!Integer.valueOf(position).equals(iv_image.getTag())) {
				viewHolder.vh_b_is_start = false;
				iv_image.setImageDrawable(null);
			}
		}
		// ViewHandler compares this tag with the position its load was started for, and sets
		// the image only when they match.
		iv_image.setTag(position);

		// pobierame data podla tabulky //
		try {
			// ziskaj tento konkretny prvok
			ElementRecords er = pr_array.get(position);

			// uz bol spusteny, nechceme spustat v loope //
			if (er.file_icon == null) {
				// check if we start //
				if (!viewHolder.vh_b_is_start) {
					viewHolder.vh_b_is_start = true;

					// start data grab //
					getDataItem(position, iv_image, er);
				}
			} else {
				// set icon //
				viewHolder.vh_iv_image.setImageDrawable(er.file_icon);
			}
		} catch (Exception ex) {
			// ERROR bola chyba //
		}

		// nastav border farbu //
		try {
			if (getItemFileIsSelected(position)) {
				// setBackground exists only from API 16; older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					viewHolder.vh_iv_image.setBackground(c_Context.getResources()
							.getDrawable(R.layout.image_border));
				} else {
					viewHolder.vh_iv_image.setBackgroundDrawable(c_Context.getResources()
							.getDrawable(R.layout.image_border));
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// Clears the border so a reused view does not keep the highlight of another
					// item.
					viewHolder.vh_iv_image.setBackground(null);
				} else {
					viewHolder.vh_iv_image.setBackgroundDrawable(null);
				}
			}
		} catch (Exception ex) {
			// ERROR bola chyba //
		}

		// return this view //
		return convertView;
	} // getView //

	// handle image setting //
	private void getDataItem(int position, ImageView iv_image, ElementRecords er) {
		// The no-argument Handler binds to the current thread, which is the UI thread in getView,
		// so the image is set on that thread.
		Handler han_handler = new ViewHandler(position, iv_image);
		executor.execute(new Runnable() {
					@Override
					@TargetApi(Build.VERSION_CODES.GINGERBREAD)
					public void run() {
						// zapametat si chybu //
						boolean b_run_gc = false;

						try {
							// read icon on null - always //
							if (er.file_icon == null) {
								Bitmap bm = PrivThumbnailUtils.createImageThumbnail(
										er.file_patch,
										MediaStore.Images.Thumbnails.MICRO_KIND
										);
								er.file_icon = new BitmapDrawable(c_Context.getResources(), bm);
							} // icon not readed //
						} catch (OutOfMemoryError e) {
							// nezaujima nas to ERROR //
							b_run_gc = true;
						} catch (Exception ex) {
							// ERROR bola chyba //
						}

						if (b_run_gc) {
							try {
								// vynuti garbage collector //
								System.gc();
								Runtime.getRuntime().gc();
							} catch (Exception ex) {
								// ERROR bola chyba //
							}
						} // b_run_gc //

						// hand the loaded icon over to the UI thread //
						try {
							// Nothing is sent when no icon was produced; the view then keeps
							// whatever image it already had.
							if (er.file_icon != null) {
								Message message = new Message();
								message.obj = er;
								// sync on handler //
								han_handler.sendMessage(message);
							}
						} catch (Exception ex) {
							// ERROR bola chyba //
						}
					}
				});

	} // getDataItem

	/**
	 * A separate Handler is made for each load, holding the target view and the position it was
	 * asked for.
	 */
	public static class ViewHandler extends Handler {
		private int vh_i_position;
		private ImageView vh_iv_image;

		public ViewHandler(int i_position, ImageView iv_image) {
			vh_i_position = i_position;
			vh_iv_image = iv_image;
		}

		@Override
		public void handleMessage(Message msg) {
			// sync on handler //
			try {
				// The tag is the Integer of the position the view was last bound to. A missing tag
				// throws and is caught, so nothing is drawn.
				int forPosition = (Integer) vh_iv_image.getTag();

				// pre tuto poziu ??? //
				if (forPosition == vh_i_position) {
					if (msg.obj != null) {
						ElementRecords er = (ElementRecords) msg.obj;

						// ukazeme obrazok //
						vh_iv_image.setImageDrawable(er.file_icon);
					}
				}
			} catch (Exception ex) {
				// ERROR bola chyba //
			}
		}
	} // ViewHandler //

	// interface pre link, holder a data images //
	private class ViewHolder {
		protected ImageView vh_iv_image;
		protected Boolean vh_b_is_start;

		public ViewHolder(ImageView iv_image, Boolean b_is_start) {
			this.vh_iv_image = iv_image;
			this.vh_b_is_start = b_is_start;
		}
	} // ViewHolder //
} // AdapterGalleryViewer //
