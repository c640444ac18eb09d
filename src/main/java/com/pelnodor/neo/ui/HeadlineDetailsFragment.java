/*
 * Shows the full text of one headline in a fragment. It picks one of two layouts from a flag,
 * fills the title, date, body, image and a "position/total" counter, and wires buttons for sharing
 * and for changing the text size. The lifecycle order matters: onAttach captures the host as a
 * listener, onCreate restores the fields from the arguments, onCreateView inflates the layout, and
 * onActivityCreated calls prepareLayout, which needs the inflated view. The font buttons save the
 * new size as a preference and tell the host through OnFragmentInteractionListener. update()
 * reapplies the stored size to the body and date views.
 */
package com.pelnodor.neo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelnodor.neo.AppData;
import com.pelnodor.neo.R;
import com.pelnodor.neo.data.Headline;
import com.pelnodor.neo.utils.UpdateableFragment;
import com.pelnodor.neo.utils.Utils;

import java.util.List;

/**
 * headline, headlinePos and tag are public, so code outside newInstance can assign them directly
 * on an instance.
 */
public class HeadlineDetailsFragment extends Fragment implements UpdateableFragment {

	public Headline headline;
	public int headlinePos;
	private int headlineTotal;
	private TextView headlineTextView;
	private TextView headlineDateTimeView;
	/**
	 * A boxed Boolean: null means newInstance never set it, which is how onCreate tells a freshly
	 * built fragment from one recreated through the empty constructor; true selects the Urdu
	 * layout.
	 */
	public Boolean tag;
	/**
	 * Static, so one reference is shared by every instance; the share dialog's click handlers
	 * dismiss whichever dialog was last stored here.
	 */
	public static AlertDialog shareAlert;

	/**
	 * Set in onAttach and cleared in onDetach; the font handlers check it for null before calling
	 * it.
	 */
	private OnFragmentInteractionListener mListener;

	/**
	 * These values are assigned to fields and also put in the arguments Bundle, from which onCreate
	 * restores them in a copy recreated by the system through the empty constructor.
	 */
	public static HeadlineDetailsFragment newInstance(Headline headline,
			int headlinePos, int headlineTotal, Boolean tag) {
		HeadlineDetailsFragment headlineDetailsFragment = new HeadlineDetailsFragment();
		headlineDetailsFragment.headline = headline;
		headlineDetailsFragment.headlinePos = headlinePos;
		headlineDetailsFragment.headlineTotal = headlineTotal;
		headlineDetailsFragment.tag = tag;
		Bundle args = new Bundle();
		args.putParcelable("headline", headline);
		args.putInt("headlinePos", headlinePos);
		args.putInt("headlineTotal", headlineTotal);
		args.putBoolean("tag", tag);
		headlineDetailsFragment.setArguments(args);
		return headlineDetailsFragment;
	}

	public HeadlineDetailsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read only when tag is still null; an instance made by newInstance keeps
		// the values already assigned, while a system-recreated one gets them back from the Bundle
		// (getBoolean yields false if the key is absent).
		if (tag == null && getArguments() != null) {
			headline = getArguments().getParcelable("headline");
			headlinePos = getArguments().getInt("headlinePos");
			headlineTotal = getArguments().getInt("headlineTotal");
			tag = getArguments().getBoolean("tag");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// tag is a Boolean that gets unboxed here; newInstance sets it, or onCreate restores it.
		if (tag==true) {

			// Both layouts must contain every id that prepareLayout looks up, because it casts and
			// uses each found view without a null check.
			View rootView = inflater.inflate(
					R.layout.urdu_headline_details_frag_layout, container,
					false);
			return rootView;
		} else {
		View rootView = inflater.inflate(
				R.layout.headline_details_frag_layout, container, false);
		return rootView;
	   }
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// getView() only returns the inflated layout after onCreateView has returned, so
		// prepareLayout cannot run any earlier than this.
		prepareLayout();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast makes the host activity's type a precondition; the rethrown exception names
			// the activity so the failure is easy to trace.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Caches the body and date views in fields so the click handlers and update() can resize them
	 * later, then fills content and attaches all listeners.
	 */
	public void prepareLayout() {
		headlineTextView = (TextView) this.getView().findViewById(
				R.id.headline_details);
		headlineDateTimeView = (TextView) this.getView().findViewById(
				R.id.headline_datetime);
		TextView headlineTitleView = (TextView) this.getView().findViewById(
				R.id.headline_title);
		NetworkImageView headlineBitmapView = (NetworkImageView) this.getView()
				.findViewById(R.id.headline_bitmap);
		TextView headlineCountView = (TextView) this.getView().findViewById(
				R.id.headline_count);
		TextView headlineFontIncreaseView = (TextView) this.getView()
				.findViewById(R.id.font_increase);
		TextView headlineFontDecreaseView = (TextView) this.getView()
				.findViewById(R.id.font_decrease);
		TextView headlineShareView = (TextView) this.getView().findViewById(
				R.id.share_button);

		headlineBitmapView.setDefaultImageResId(R.drawable.ic_placeholder_large);
		headlineBitmapView.setErrorImageResId(R.drawable.ic_placeholder_large);

		headlineTitleView.setTypeface(AppData.getFont_DINlight(getActivity()));
		headlineTextView
				.setTypeface(AppData.getFont_DINmedium(getActivity()));
		headlineDateTimeView.setTypeface(AppData
				.getFont_MyriadPro(getActivity()));
		headlineCountView.setTypeface(AppData
				.getFont_DINmedium(getActivity()));
		headlineFontIncreaseView.setTypeface(AppData
				.getFont_DINmedium(getActivity()));
		headlineFontDecreaseView.setTypeface(AppData
				.getFont_DINmedium(getActivity()));
		headlineShareView.setTypeface(AppData.getFont_Awesome(getActivity()));

		// The thumbnail size is overridden only when both configured dimensions are positive;
		// otherwise the layout's own size stays.
		if (AppData.getdimHeaderThumbWidth(getActivity()) > 0
				&& AppData.getdimHeaderThumbHeight(getActivity()) > 0) {
			ViewGroup.LayoutParams params = headlineBitmapView.getLayoutParams();
			params.width = AppData.getdimHeaderThumbWidth(getActivity());
			params.height = AppData.getdimHeaderThumbHeight(getActivity());
			headlineBitmapView.setLayoutParams(params);
		}

		// Applies the saved detail text size to the body and date before any content is set.
		setTextSize(headlineTextView);
		setTextSize(headlineDateTimeView);
		// With headlinePos 3 and headlineTotal 20 the counter reads "3/20"; the values are shown
		// exactly as passed in.
		headlineCountView.setText(headlinePos + "/" + headlineTotal);

		// With a null headline the views keep their layout defaults, but the counter and all
		// button listeners are still set up.
		if (headline != null) {
			headlineTitleView.setText(Html.fromHtml(headline.title));
			headlineDateTimeView.setText(headline.getDate());

			headlineTextView.setText(Html.fromHtml(headline.details));
			headlineBitmapView.setImageUrl(headline.topBitmapURL,
					AppData.getImageLoader(getActivity()));
			// Tags are built from remoteID, so a remoteID of 42 gives "detail42" on the image and
			// "TextView42" on the body.
			headlineBitmapView.setTag("detail" + headline.remoteID);
			headlineTextView.setTag("TextView" + headline.remoteID);
		}
		headlineShareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A URL with no '?' gets "?ref=android" appended, and one that already has a query
				// gets "&ref=android", so the marker always joins the query correctly.
				final String shareUrl = headline.absoluteURL
						+ (headline.absoluteURL.indexOf('?') == -1 ? "?ref=android"
								: "&ref=android");
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The root is looked up inside the fragment's own view; when that lookup returns
				// null, inflate returns the dialog layout itself.
				View layout = inflater.inflate(
						R.layout.custom_share_dlg_layout,
						(ViewGroup) HeadlineDetailsFragment.this.getView()
								.findViewById(R.id.share_dlg_layout_root));

				// A custom title view replaces the dialog's default title; its padding is in
				// pixels.
				TextView titleView = new TextView(getActivity());
				titleView.setText("Share");
				titleView.setGravity(Gravity.CENTER_HORIZONTAL);
				titleView.setTextColor(Color.WHITE);
				titleView.setPadding(0, 5, 0, 5);

				// With cancelable false, back and outside touches do not close the dialog, so the
				// button labelled "Cancel" (set as the positive button) or a share action is the
				// way out.
				builder.setCancelable(false).setPositiveButton(
						"Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								shareAlert.dismiss();
							}
						});

				// Each share handler casts the host to HeadlineDetails to log the event, so that
				// activity type is required here as well.
				View emailBtnView = layout.findViewById(R.id.btn_email);
				emailBtnView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((HeadlineDetails) getActivity()).trackShareEvents(
								getActivity(), "SHARE", "Click",
								"Share on Email", null);

						// The body string resource is a format string into which shareUrl is
						// substituted.
						String shareBody = String.format(getActivity()
								.getResources().getString(
										R.string.share_headline_body), shareUrl);
						Intent emailIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						// The rfc822 MIME type makes the chooser list email-capable apps rather
						// than every text handler.
						emailIntent.setType("message/rfc822");
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity()
								.getResources().getString(
										R.string.share_headline_subject));
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								shareBody);
						Intent in = Intent.createChooser(emailIntent,
								"Select an App to share this story through.");
						startActivity(in);
						shareAlert.dismiss();
					}
				});

				View fbBtnView = layout.findViewById(R.id.btn_facebook);
				fbBtnView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((HeadlineDetails) getActivity()).trackShareEvents(
								getActivity(), "SHARE", "Click",
								"Share on Facebook", null);

						Intent shareIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, headline.title);
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);

						// All activities that accept a plain-text SEND are listed, and the first
						// one whose class name contains "facebook" is launched explicitly as a new
						// task; if none matches, a message dialog is shown instead, and the share
						// dialog is dismissed either way.
						boolean isInstalled = false;
						List<ResolveInfo> list = v.getContext()
								.getPackageManager()
								.queryIntentActivities(shareIntent, 0);
						for (ResolveInfo res : list) {
							if (res.activityInfo.name.contains("facebook")) {
								ActivityInfo activity = res.activityInfo;
								ComponentName name = new ComponentName(
										activity.applicationInfo.packageName,
										activity.name);
								shareIntent
										.addCategory(Intent.CATEGORY_LAUNCHER);
								shareIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								shareIntent.setComponent(name);
								v.getContext().startActivity(shareIntent);
								isInstalled = true;
								break;
							}
						}
						if (!isInstalled) {
							Utils.showOkDialog(getActivity(),
									"Please intall facebook app to share.");
						}

						shareAlert.dismiss();
					}
				});

				View twitterBtnView = layout.findViewById(R.id.btn_twitter);
				twitterBtnView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((HeadlineDetails) getActivity()).trackShareEvents(
								getActivity(), "SHARE", "Click",
								"Share on Twitter", null);

						Intent shareIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, headline.title);
						// The shared text is the title, then "\n\r", then the shortened tracking
						// URL.
						shareIntent.putExtra(Intent.EXTRA_TEXT,
								(headline.title + "\n\r" + Utils
										.shortenUrl(shareUrl)));

						boolean isInstalled = false;
						List<ResolveInfo> list = v.getContext()
								.getPackageManager()
								.queryIntentActivities(shareIntent, 0);
						for (ResolveInfo res : list) {
							// Matching here looks for the package-like string
							// "com.twitter.android" inside the activity class name rather than
							// checking the package field.
							if (res.activityInfo.name
									.contains("com.twitter.android")) {
								ActivityInfo activity = res.activityInfo;
								ComponentName name = new ComponentName(
										activity.applicationInfo.packageName,
										activity.name);
								shareIntent
										.addCategory(Intent.CATEGORY_LAUNCHER);
								shareIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								shareIntent.setComponent(name);
								v.getContext().startActivity(shareIntent);
								isInstalled = true;
								break;
							}
						}
						if (!isInstalled) {
							Utils.showOkDialog(getActivity(),
									"Please install twitter app to share.");
						}

						shareAlert.dismiss();
					}
				});

				View openInBrowserView = layout
						.findViewById(R.id.btn_open_in_browser);
				openInBrowserView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the raw absoluteURL without the ref marker; for an empty URL
						// nothing happens and the dialog stays open.
						if (!Utils.isStringEmpty(headline.absoluteURL)) {
							((HeadlineDetails) getActivity())
									.trackShareEvents(getActivity(), "SHARE",
											"Click", "Open in browser", null);

							Uri uri = Uri.parse(headline.absoluteURL);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(uri);
							startActivity(intent);
							shareAlert.dismiss();
						}
					}
				});

				builder.setView(layout);
				builder.setCustomTitle(titleView);
				// The handlers above read shareAlert when they are clicked, not when they are
				// created, so assigning it before show() is what lets them dismiss this dialog.
				shareAlert = builder.create();
				shareAlert.show();
			}
		});

		headlineFontIncreaseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getTextSize is in pixels, so dividing by scaledDensity gives sp: for example,
				// 48px at a scaledDensity of 3 becomes 16sp before it passes through
				// Utils.getDetailsTextSize and is raised by one.
				float size = headlineTextView.getTextSize()
						/ getResources().getDisplayMetrics().scaledDensity;
				size = Utils.getDetailsTextSize(getActivity(), size);
				// No upper bound is checked on increase.
				size = size + 1;
				headlineTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
				headlineDateTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						size);
				Utils.updateDetailsTextSizePref(getActivity(), size);
				// The listener is called only after the new size has been written as a preference.
				if (mListener != null) {
					mListener.onUpdateFontSize();
				}
				Utils.trackEvent(getActivity(), "UI", "Click", "Font Plus",
						(int) Utils.getDetailsTextSize(getActivity(), size));
			}
		});

		headlineFontDecreaseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				float size = headlineTextView.getTextSize()
						/ getResources().getDisplayMetrics().scaledDensity;
				size = Utils.getDetailsTextSize(getActivity(), size);
				size = size - 1;
				// Sizes below 10sp are refused: from 10 the step gives 9, so nothing changes, yet
				// the event below is still tracked with that rejected value.
				if (size >= 10) {
					headlineTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							size);
					headlineDateTimeView.setTextSize(
							TypedValue.COMPLEX_UNIT_SP, size);
					Utils.updateDetailsTextSizePref(getActivity(), size);
					if (mListener != null) {
						mListener.onUpdateFontSize();
					}
				}
				Utils.trackEvent(getActivity(), "UI", "Click", "Font Minus",
						(int) Utils.getDetailsTextSize(getActivity(), size));
			}
		});
	}

	/**
	 * Converts the view's current pixel size to sp, passes it through Utils.getDetailsTextSize,
	 * and sets the result back in sp units.
	 */
	private void setTextSize(TextView tv) {
		float size = tv.getTextSize()
				/ getResources().getDisplayMetrics().scaledDensity;
		size = Utils.getDetailsTextSize(getActivity(), size);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	@Override
	public void update() {
		setTextSize(headlineTextView);
		setTextSize(headlineDateTimeView);
	}

	/**
	 * The host activity must implement this interface, which onAttach enforces; it is told each
	 * time a font button changes the saved size.
	 */
	public interface OnFragmentInteractionListener {
		public void onUpdateFontSize();
	}
}
