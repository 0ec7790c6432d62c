package eu.valriza.cygnus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import eu.valriza.cygnusother.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen viewer for the images in the folder of one chosen file: a pager shows one image at a
 * time and a Gallery strip below shows thumbnails. Both share list_pictures and are kept on the
 * same index through i_position.
 */
public class ActivityGalleryViewer extends CygnusActivityInherited {
	private CustomViewPager agv_vp_pager;
	private TextView agv_tv_items, agv_tv_scale, agv_tv_small_items;
	private ImageButton agv_fdr_first, agv_fdr_previous, agv_fdr_next, agv_fdr_last, agv_fdr_controls;

	int i_position = 0;
	String s_picture_file = "";
	int i_all = 0;
	private Locale l_locale = null;
	TextView ifv_tv_items;

	public List<ElementRecords> list_pictures = new ArrayList<ElementRecords>();

	private Gallery agv_g_gallery = null;
	AdapterItemGalleryImage aigi_adapter;
	public AdapterGalleryViewer ia_ImageAdapter;

	private boolean mVisibilityControls = true;

	ConfigWrapper new_config_wrapper = null;

	// obsluha hlavneho threadu
	public final Handler agv_main_handler = new Handler() {
				// The pager adapter is given this handler. Message 1 turns pager swiping off and
				// message 2 turns it back on; any other value is ignored.
				@Override
				public void handleMessage(Message msg) {
					int what = msg.what;
					try {
						if (what == 1) {
							agv_vp_pager.setPagingEnabled(false);
						} else if (what == 2) {
							agv_vp_pager.setPagingEnabled(true);
						}
					} catch (Exception ex) {
						// ERROR nastala chyba pri pouzivani hlavneho threadu //
					}
				}
	};

	@SuppressLint("Recycle") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_gallery_viewer);

			// retrive configuration object //
			new_config_wrapper = (ConfigWrapper) getLastNonConfigurationInstance();

			// ziskaj premenne hodnoty //
			try {
				Intent intent = getIntent();
				String action = intent.getAction();
				String type = intent.getType();

				// For ACTION_VIEW the file path comes from the data URI. For any other action
				// apart from ACTION_SEND_MULTIPLE it comes from the "s_picture_file" extra.
				if (Intent.ACTION_VIEW.equals(action) && type != null) {
					Uri data = intent.getData();
					
					// ziskaj vybrany subor //
					s_picture_file = data.getPath().toString();
					if ("text/plain".equals(type)) {
						handleSendText(intent); // Handle text being sent
					} else if (type.startsWith("image/")) {
						handleSendImage(intent); // Handle single image being sent
					}
				} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
					if (type.startsWith("image/")) {
						handleSendMultipleImages(intent); // Handle multiple images being sent
					}
				} else {
					s_picture_file = intent.getStringExtra("s_picture_file");
				}
			} catch (Exception ex) {
				// ERROR chyba pri citani vstupneho parametra //
			}

			// nacitaj zoznam suborov //
			File f = new File(s_picture_file);
			// The list shown is every image in the parent folder of the chosen file, not only the
			// file itself.
			File f_search = new File(f.getParent());

			// vytiahni predvoleny lokal //
			l_locale = Locale.getDefault();

			try {
				File[] local_mListSearchFile;
				File f_local_file;

				// vytvor filter //
				ExtensionsFilter ef = new ExtensionsFilter(l_locale, "", "", "image");

				// vytiahni zoznam suborov //
				local_mListSearchFile = f_search.listFiles(ef);

				// premiest vsetko do zoznamu //
				for (int i = 0; i < local_mListSearchFile.length; i++) {
					boolean is_selected;

					// ziskaj jeden zaznam //
					f_local_file = local_mListSearchFile[i];

					// zisti ci je nastavene //
					if (f_local_file.getAbsoluteFile().toString().equals(s_picture_file)) {
						is_selected = true;
					} else {
						is_selected = false;
					}

					ElementRecords pr = new ElementRecords(
							f_local_file.getAbsolutePath().toString(),
							f_local_file.getName().toString(),
							null,
							false,
							"",
							f_local_file.length(),
							false,
							false,
							"",
							false,
							false,
							0,
							is_selected,
							false);

					// zapametaj image //
					list_pictures.add(pr);
				}

				// zoradit //
				Collections.sort(list_pictures, new SortFileName(l_locale, 2));

				// najdi poziciu //
				for (int i = 0; i < list_pictures.size(); i++) {
					// If no record matches, i_position stays 0 and the viewer opens on the first
					// image.
					ElementRecords pr = list_pictures.get(i);
					if (pr.file_patch.equals(s_picture_file)) {
						i_position = i;
						break;
					}
				}
			} catch (Exception e) {
				// ERROR ani neviem na co //
			}

			// ziskaj pocet prvkov //
			i_all = list_pictures.size();

			// najdi view prvky //
			agv_tv_items = (TextView) findViewById(R.id.agv_tv_items);
			agv_tv_scale = (TextView) findViewById(R.id.agv_tv_scale);

			// nastav main text //
			setItemsMainText(i_position);

			// view pager //
			agv_vp_pager = (CustomViewPager) findViewById(R.id.agv_vp_pager);

			// View Adapter
			aigi_adapter = new AdapterItemGalleryImage(this, list_pictures, agv_main_handler, i_position, agv_tv_scale);
			agv_vp_pager.setAdapter(aigi_adapter);

			// set current //
			agv_vp_pager.setCurrentItem(i_position);

			// allow paging //
			agv_vp_pager.setPagingEnabled(true);

			// Adding onPageChangeListener
			agv_vp_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public void onPageSelected(int currentPage) {
							// Every page change, whether from a swipe, a button or a thumbnail
							// click, passes through here. It keeps the pager adapter, i_position,
							// the header text and the thumbnail highlight in step.
							aigi_adapter.setPosition(currentPage);
							i_position = currentPage;

							// nastav main text //
							setItemsMainText(currentPage);

							// presun kurzor //
							ia_ImageAdapter.switchActualSelected(i_position);

							// Re-enables swiping on each new page in case message 1 turned it off
							// on the previous one.
							agv_vp_pager.setPagingEnabled(true);
						}
						
						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});

			// najdi prve tlacitko //
			agv_fdr_first = (ImageButton) findViewById(R.id.agv_fdr_first);
			agv_fdr_first.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								// The first and previous buttons do nothing when already on image
								// 0.
								if (i_position > 0) {
									agv_vp_pager.setCurrentItem(0);
								}
							} catch (Exception ex) {
								// ERROR  //
							}
						}
					});

			// najdi predchodzie tlacitko //
			agv_fdr_previous = (ImageButton) findViewById(R.id.agv_fdr_previous);
			agv_fdr_previous.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								if (i_position > 0) {
									agv_vp_pager.setCurrentItem(i_position - 1);
								}
							} catch (Exception ex) {
								// ERROR  //
							}
						}
					});

			// najdi dalsie tlacitko //
			agv_fdr_next = (ImageButton) findViewById(R.id.agv_fdr_next);
			agv_fdr_next.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								if (i_position < i_all - 1) {
									agv_vp_pager.setCurrentItem(i_position + 1);
								}
							} catch (Exception ex) {
								// ERROR  //
							}
						}
					});
			// najdi posledne tlacitko //
			agv_fdr_last = (ImageButton) findViewById(R.id.agv_fdr_last);
			agv_fdr_last.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								// Jumps only when not already on the last image (index i_all - 1).
								if (i_position < i_all - 1) {
									agv_vp_pager.setCurrentItem(i_all - 1);
								}
							} catch (Exception ex) {
								// ERROR  //
							}
						}
					});
			// najdi tlacitko ovladacich prvkov //
			agv_fdr_controls = (ImageButton) findViewById(R.id.agv_fdr_controls);
			agv_fdr_controls.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								// Flips the current state. The false argument means the views are
								// changed only when the state actually differs.
								setVisibilityControls(!mVisibilityControls, false);
							} catch (Exception ex) {
								// ERROR  //
							}
						}
					});

			// najdi text ktory oznacuje pocet //
			agv_tv_small_items = (TextView) findViewById(R.id.agv_tv_small_items);

			// find the Gallery  //
			agv_g_gallery = (Gallery) findViewById(R.id.agv_g_gallery);
			// Thumbnails that are not selected are drawn at 20% opacity.
			agv_g_gallery.setUnselectedAlpha(0.2f);

			// create an empty adapter //
			ia_ImageAdapter = new AdapterGalleryViewer(ActivityGalleryViewer.this,
					R.layout.image,
					list_pictures);

			// set actual selected //
			if (i_position >= 0) {
				// Set directly rather than through switchActualSelected, because the matching
				// file_selected flag was already set while the list was built.
				ia_ImageAdapter.ActualSelected = i_position;
			}

			// hand over the image data //
			agv_g_gallery.setAdapter(ia_ImageAdapter);

			agv_g_gallery.setSelection(ia_ImageAdapter.ActualSelected);

			// A thumbnail click only moves the pager; onPageSelected then updates the highlight.
			// The selected listener only updates the small counter.
			agv_g_gallery.setOnItemClickListener(new CustomOnItemClickListener());
			agv_g_gallery.setOnItemSelectedListener(new CustomOnItemSelectedListener());

			// log as event //
			AppMethods.SaveLogOnEvent(16, "onCreate"); // EVENT 16: create, resume, pause, stop, configuration...
		} catch (Exception ex) {
			// ERROR bola chyba - nastal problem //
			// Without a picture file the viewer has nothing to show: the error is told and it closes.
			AppMethods.showToastService(this, 0, String.format(getString(R.string.application_error), ex.toString()));
			finish();
		}
	} // onCreate

	/**
	 * Restores the state handed over from the previous instance after a configuration change. The
	 * visibility is then applied with force=true, so the views match the flag even when it did not
	 * change.
	 */
	@Override
	protected void onResume() {
		try {
			// restore value - if available //
			if (new_config_wrapper != null) {
				mVisibilityControls = new_config_wrapper.mVisibilityControls;

				if (new_config_wrapper.mArray != null) {
					// Reuses the previous records, which already hold the loaded thumbnails in
					// file_icon, so getView does not decode them again.
					ia_ImageAdapter.pr_array = new_config_wrapper.mArray;
				}

				if (ia_ImageAdapter.ActualSelected >= 0) {
					ia_ImageAdapter.switchActualSelected(ia_ImageAdapter.ActualSelected);
					agv_g_gallery.setSelection(ia_ImageAdapter.ActualSelected);
				}
			} // new_config_wrapper...

			// nastav visibilitu componentov //
			setVisibilityControls(mVisibilityControls, true);

			// log as event //
			AppMethods.SaveLogOnEvent(16, "onResume"); // EVENT 16: create, resume, pause, stop, configuration...
		} catch (Exception ex) {
			// ERROR bola chyba - nastal problem //
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			// log as event //
			AppMethods.SaveLogOnEvent(16, "onPause"); // EVENT 16: create, resume, pause, stop, configuration...
		} catch (Exception ex) {
			// ERROR bola chyba - nastal problem //
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		try {
			// log as event //
			AppMethods.SaveLogOnEvent(16, "onStop"); // EVENT 16: create, resume, pause, stop, configuration...
		} catch (Exception ex) {
			// ERROR bola chyba - nastal problem //
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try {
			if (aigi_adapter != null) {
				// Frees the pager adapter's image before the activity is torn down.
				aigi_adapter.recycleImage();
			}
		} catch (Exception ex) {
			// ERROR bola chyba //
		}
		try {
			// log as event //
			AppMethods.SaveLogOnEvent(16, "onDestroy"); // EVENT 16: create, resume, pause, stop, configuration...
		} catch (Exception ex) {
			// ERROR bola chyba - nastal problem //
		}

		super.onDestroy();
	}

	// save configuration //
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The visibility flag and the record list are passed on to the next instance, which reads
		// them in onCreate and applies them in onResume. mPosition stays at -1. If reading the
		// adapter throws, the wrapper is still returned, carrying only the visibility flag.
		ConfigWrapper old_config_wrapper = null;
		try {
			old_config_wrapper = new ConfigWrapper();
			old_config_wrapper.mVisibilityControls = mVisibilityControls;

			if (ia_ImageAdapter.pr_array != null) {
				old_config_wrapper.mArray = ia_ImageAdapter.pr_array;
			}

			// log as event //
			AppMethods.SaveLogOnEvent(16, "onRetainNonConfigurationInstance"); // EVENT 16: create, resume, pause, stop, configuration...
		} catch (Exception ex) {
			// ERROR bola chyba - nastal problem //
		}

		return old_config_wrapper;
	} // onRetainNonConfigurationInstance //

	/**
	 * Example: index 2 in a list of 10 ends with "[3/10]". An index outside the list is caught,
	 * and the text is left unchanged.
	 */
	private void setItemsMainText(int i_current) {
		try {
			// toto je polozka //
			ElementRecords pr = list_pictures.get(i_current);

			// zobraz text //
			agv_tv_items.setText(pr.file_name_show
					+ " " + "("
					+ AppMethods.formatSize(Locale.getDefault(), pr.size)
					+ ") "
					+ "["
					+ (i_current + 1) + "/"
					+ i_all + "]");
		} catch (Exception ex) {
			// ERROR bola chyba - nastal problem //
		}
	} // setItemsMainText //

	/**
	 * b_alway_done forces the views to be updated even when b_visibility equals the current state.
	 * The pager itself always stays visible; only the overlays and the strip are toggled. GONE
	 * also frees their layout space.
	 */
	private void setVisibilityControls(boolean b_visibility, boolean b_alway_done) {
		try {
			if (mVisibilityControls != b_visibility
					|| b_alway_done) {
				int i_visibility;

				// je viditelne ? //
				if (b_visibility) {
					i_visibility = View.VISIBLE;
					agv_fdr_controls.setImageResource(R.drawable.cygnus_galery_file_desc_on);
				} else {
					i_visibility = View.GONE;
					agv_fdr_controls.setImageResource(R.drawable.cygnus_galery_file_desc_off);
				}

				agv_tv_items.setVisibility(i_visibility); // Text 1
				agv_tv_scale.setVisibility(i_visibility); // Text 2
				agv_fdr_first.setVisibility(i_visibility); // Button 1
				agv_fdr_previous.setVisibility(i_visibility); // Button 2
				agv_fdr_next.setVisibility(i_visibility); // Button 3
				agv_fdr_last.setVisibility(i_visibility); // Button 4

				agv_tv_small_items.setVisibility(i_visibility); // Text 3
				agv_g_gallery.setVisibility(i_visibility); // Gallery 1

				// zmen aj premennu //
				mVisibilityControls = b_visibility;
			} // je iny //
		} catch (Exception ex) {
			// ERROR bola chyba - nastal problem //
		}
	} // setVisibilityControls //


	// objekt na konfiguraciu //
	public class ConfigWrapper {
		public boolean mVisibilityControls = true;
		public int mPosition = -1;
		public List<ElementRecords> mArray = null;
	} // ConfigWrapper //

	// Handles item selections
	public class CustomOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			try {
				agv_vp_pager.setCurrentItem(position);
			} catch (Exception ex) {
				// ERROR bola chyba - nastal problem //
			}
		}
	} // CustomOnItemClickListener //

	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Counter is 1-based: the first of 12 thumbnails shows "[1 / 12]".
			agv_tv_small_items.setText("[" +
					Integer.toString(agv_g_gallery.getSelectedItemPosition() + 1) +
					" / " +
					Integer.toString(agv_g_gallery.getCount()) +
					"]");
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// do nothing //
		}
	} // CustomOnItemSelectedListener //


	void handleSendText(Intent intent) {
		intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	void handleSendImage(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	void handleSendMultipleImages(Intent intent) {
		s_picture_file = intent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).getPath();
	}

} // ActivityGalleryViewer //
