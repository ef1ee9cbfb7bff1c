/*
 * Drives the library's top banner for users without a license on Android 6.0 or later. With a
 * saved store link holding href and feed, it shows the recommendation layout and fetches cover
 * URLs from the feed on the CoverUtils executor, posting results to the UI thread to fill up to
 * three slots. Otherwise, or when the fetch yields nothing, the plain sale banner is shown. The
 * volatile fields, shared between UI and fetch threads, drop stale results and tell
 * getBannerLayout which height applies.
 */
package org.zenvovel.plugin.library;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.IntentUtils;

import org.zenvovel.common.UpdateChecker;
import org.json.JSONArray;
import org.json.JSONObject;

import q.j_2;

import resources.Dimens;
import resources.Drawables;
import resources.Ids;
import resources.Strings;

import shared.LicenseManager;

import app.list.Views;

final class RecommendationBanner {
	private final LibraryActivity activity;
	/**
	 * Set when a fetch starts; with lastUrl it keeps refresh from starting a second fetch of the
	 * same feed.
	 */
	private volatile boolean loading;
	/**
	 * Set when a fetch returns no covers; it makes getBannerLayout report the plain height.
	 */
	private volatile boolean loadFailed;
	/**
	 * Feed of the newest fetch; an older fetch whose feed differs discards its result.
	 */
	private volatile String lastUrl;

	RecommendationBanner(LibraryActivity activity) {
		this.activity = activity;
	}

	/**
	 * Guards UI work posted from the fetch thread, since the activity may finish while the request
	 * runs.
	 */
	private boolean isActivityAlive() {
		return !activity.isFinishing() && !activity.isDestroyed();
	}

	private void openStorePage(View view) {
		try {
			// Opens the store page for a fixed package and falls back to a web page when no store
			// app handles the intent.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, IntentUtils.marketUri("com.fbreader")));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://books.example/android")));
		}
	}

	private void openBannerLink(String href, View view) {
		openUrl(href);
	}

	private void showRecommendations(final List coverUrls) {
		if (!isActivityAlive()) {
			return;
		}

		loadCovers(coverUrls);
	}

	private void onRecommendationsEmpty() {
		if (!isActivityAlive()) {
			return;
		}

		showBanner();
		activity.onBannerChanged();
	}

	private void loadRecommendations(final String recommendationsUrl) {
		final List coverUrls = fetchCoverUrls(recommendationsUrl);

		// A newer refresh may have switched to another feed while this one ran; its stale result
		// is ignored.
		if (!recommendationsUrl.equals(lastUrl)) {
			return;
		}

		if (!coverUrls.isEmpty()) {
			activity.runOnUiThread(() -> showRecommendations(coverUrls));
		} else {
			// The flags are updated before posting, so getBannerLayout already reports the plain
			// height when onBannerChanged runs.
			loading = false;
			loadFailed = true;
			activity.runOnUiThread(() -> onRecommendationsEmpty());
		}
	}

	/**
	 * Uses 5-second timeouts; a non-200 status or no "publications" array gives an empty list. It
	 * takes the first image href of each publication until three are found, skipping entries
	 * without one: {"publications":[{"images":[{"href":"a.jpg"}]},{}]} gives ["a.jpg"]. Any
	 * exception returns the URLs collected so far.
	 */
	private List fetchCoverUrls(String recommendationsUrl) {
		List coverUrls = new ArrayList<>();

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(recommendationsUrl).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestProperty("Accept", "application/opds+json, application/json");

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return Collections.emptyList();
			}

			String body = readStream(connection.getInputStream());
			JSONObject root = new JSONObject(body);
			JSONArray publications = root.optJSONArray("publications");

			if (publications == null) {
				return Collections.emptyList();
			}

			for (int i = 0; i < publications.length() && coverUrls.size() < 3; ++i) {
				JSONObject publication = publications.optJSONObject(i);
				if (publication == null) {
					continue;
				}

				JSONArray images = publication.optJSONArray("images");
				JSONObject image = images != null ? images.optJSONObject(0) : null;
				String href = image != null ? image.optString("href", null) : null;
				if (href != null) {
					coverUrls.add(href);
				}
			}
		} catch (Exception e) {
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return coverUrls;
	}

	private void openUrl(String url) {
		// Adds the utm parameters while keeping any existing query; if nothing can open the link,
		// the error is only logged.
		Uri uri = Uri.parse(url).buildUpon()
			.appendQueryParameter("utm_source", "app_android")
			.appendQueryParameter("utm_medium", "app")
			.appendQueryParameter("utm_content", "banner")
			.build();

		try {
			this.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static String readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;

		while ((read = inputStream.read(buffer)) >= 0) {
			output.write(buffer, 0, read);
		}

		return output.toString("UTF-8");
	}

	/**
	 * Returns null unless the link has non-blank href and feed; callers then fall back to the
	 * plain banner.
	 */
	private UpdateChecker.StoreLink getSavedAccount() {
		UpdateChecker.StoreLink storeLink = UpdateChecker.getInstance(activity).getStoreLink();
		if (
			storeLink == null ||
			storeLink.getHref() == null || storeLink.getHref().trim().length() == 0 ||
			storeLink.getFeed() == null || storeLink.getFeed().trim().length() == 0
		) {
			return null;
		}

		return storeLink;
	}

	private void setBannerHeight(int layoutId) {
		View banner = Views.find(activity, Ids.banner);
		ViewGroup.LayoutParams params = banner.getLayoutParams();
		int height = activity.getResources().getDimensionPixelSize(layoutId);
		// Layout params are reapplied only when the height changes, avoiding a needless layout
		// request.
		if (params.height != height) {
			params.height = height;
			banner.setLayoutParams(params);
		}
	}

	private void setBannerTitle() {
		TextView title = (TextView) Views.find(activity, Ids.bannerTitle);
		String text = activity.getString(Strings.bannerTitle);
		SpannableString spannableText = new SpannableString(text);
		// Only the first occurrence of a fixed word in the title is colored blue and made bold; if
		// the word is absent the title stays plain.
		int start = text.indexOf("Readino");

		if (start >= 0) {
			int end = start + "Readino".length();
			spannableText.setSpan(
				new ForegroundColorSpan(Color.rgb(11, 120, 200)),
				start,
				end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);
			spannableText.setSpan(
				new StyleSpan(Typeface.BOLD),
				start,
				end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);
		}

		title.setText(spannableText);
	}

	private void loadCovers(List coverUrls) {
		int[] coverIds = {Ids.bannerCover1, Ids.bannerCover2, Ids.bannerCover3};
		int width = activity.getResources().getDimensionPixelSize(Dimens.bannerCoverWidth);
		int height = activity.getResources().getDimensionPixelSize(Dimens.bannerCoverHeight);

		// Slots fill in order and a slot without a URL is hidden, so two URLs show two covers.
		for (int i = 0; i < coverIds.length; ++i) {
			ImageView cover = (ImageView) Views.find(activity, coverIds[i]);

			if (i < coverUrls.size()) {
				cover.setVisibility(View.VISIBLE);
				Glide.with(activity.getApplicationContext())
					.load((String) coverUrls.get(i))
					.V(Drawables.coverPlaceholder)
					.i(Drawables.coverPlaceholder)
					.g(j_2.e)
					.override(width, height)
					.into(cover);
			} else {
				cover.setVisibility(View.GONE);
			}
		}
	}

	private void showBanner() {
		View banner = Views.find(activity, Ids.banner);
		TextView message = (TextView) Views.find(activity, Ids.bannerMessage);
		View recommendationContent = Views.find(activity, Ids.recommendationContent);

		setBannerHeight(Dimens.bannerHeight);
		recommendationContent.setVisibility(View.GONE);
		message.setVisibility(View.VISIBLE);

		UpdateChecker updateChecker = UpdateChecker.getInstance(activity);
		// A sale icon from the update checker is preferred; without one the built-in icon is used.
		Bitmap saleIcon = updateChecker.getSaleIcon(activity.getResources().getDimensionPixelSize(Dimens.saleIconSize));

		if (saleIcon != null) {
			message.setCompoundDrawablesWithIntrinsicBounds(
				new BitmapDrawable(activity.getResources(), saleIcon),
				null,
				null,
				null
			);
		} else {
			message.setCompoundDrawablesWithIntrinsicBounds(Drawables.saleIcon, 0, 0, 0);
		}

		// The short sale text, or a default string, is shown bold above the banner description.
		String sale = updateChecker.getSaleText("short");
		if (sale == null) {
			sale = activity.getString(Strings.defaultSaleText);
		}

		message.setText(Html.fromHtml("<b>" + sale + "</b>" + "<br>" + activity.getString(Strings.bannerDescription)));
		banner.setVisibility(View.VISIBLE);
		banner.setOnClickListener(view -> openStorePage(view));
	}

	private void showRecommendationBanner(UpdateChecker.StoreLink storeLink) {
		View banner = Views.find(activity, Ids.banner);
		TextView message = (TextView) Views.find(activity, Ids.bannerMessage);
		View recommendationContent = Views.find(activity, Ids.recommendationContent);
		final String href = storeLink.getHref().trim();
		final String feed = storeLink.getFeed().trim();

		setBannerHeight(Dimens.recommendationBannerHeight);
		message.setVisibility(View.GONE);
		recommendationContent.setVisibility(View.VISIBLE);
		setBannerTitle();
		banner.setVisibility(View.VISIBLE);
		banner.setOnClickListener(view -> openBannerLink(href, view));

		// A fetch starts unless one for this same feed is already loading; a new feed always
		// restarts it and resets loadFailed.
		if (!loading || !feed.equals(lastUrl)) {
			loading = true;
			loadFailed = false;
			lastUrl = feed;
			CoverUtils.executor.execute(() -> loadRecommendations(feed));
		}
	}

	/**
	 * Recommendation height applies only while a store link exists and the last fetch has not
	 * failed.
	 */
	int getBannerLayout() {
		return getSavedAccount() != null && !loadFailed ?
			Dimens.recommendationBannerHeight :
			Dimens.bannerHeight;
	}

	void refresh() {
		// On older Android versions or with a license nothing is changed here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !LicenseManager.getInstance(activity).hasLicense()) {
			UpdateChecker.StoreLink storeLink = getSavedAccount();
			if (storeLink != null) {
				showRecommendationBanner(storeLink);
			} else {
				showBanner();
			}
		}
	}
}
