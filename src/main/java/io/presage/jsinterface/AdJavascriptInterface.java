/*
 * Bridge exposed to an ad's web content: each annotated method either forwards to the wrapped
 * NewAd or reads one of its fields. sendVideoTrack posts a tracking event through the
 * SdkController's network manager. getUrl fetches a file or network URL on a background thread
 * within a wait set by the caller. Both report their outcome to the page as status and value
 * pairs.
 */
package io.presage.jsinterface;

import android.webkit.JavascriptInterface;

import b.m;
import b.z;

import c.a.a.f_2;
import c.a.a.w;

import io.presage.ads.NewAd;
import io.presage.core.SdkController;
import io.presage.model.Parameter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdJavascriptInterface {

	private NewAd	ad;

	public AdJavascriptInterface(NewAd ad) {
		super();
		this.ad = ad;
	}

	/**
	 * Only methods with this annotation can be called from page script.
	 */
	@JavascriptInterface
	public void onFormatEvent(String jsonString) {
		ad.onFormatEvent(jsonString);
	}

	@JavascriptInterface
	public void onFormatError(String code, String name) {
		ad.onFormatError(code, name);
	}

	@JavascriptInterface
	public String getId() {
		return ad.getId();
	}

	@JavascriptInterface
	public String getLinkUrl() {
		return ad.getLinkUrl();
	}

	@JavascriptInterface
	public String getCampaignId() {
		return ad.getCampaignId();
	}

	@JavascriptInterface
	public String getClientTrackerPattern() {
		return ad.getClientTrackerPattern();
	}

	@JavascriptInterface
	public String getAdvertiserId() {
		// Reads through ad.getAdvertiser(), so an advertiser must be set for this and
		// getAdvertiserName.
		return ad.getAdvertiser().getId();
	}

	@JavascriptInterface
	public String getAdvertiserName() {
		return ad.getAdvertiser().getName();
	}

	@JavascriptInterface
	public String get(String paramName) {
		Parameter param = ad.getOverridedParameter(paramName);
		String ret = new f_2().b(param);
		return ret;
	}

	@JavascriptInterface
	public void execute(String actionName) {
		ad.onExecuteAction(actionName);
	}

	@JavascriptInterface
	public String sendVideoTrack(String pEvent) {
		w response = new w();
		String event = pEvent;

		JSONObject Json = new JSONObject();
		// The event, campaign, advert and advertiser ids are nested under content in the
		// template's base body. If a put fails, the exception is printed and the body is sent as
		// far as it was built.
		JSONObject jsonBodyContent = SdkController.getInstance().getNetworkManager().getRequestTemplate().getBaseBody();
		try {
			Json.put("event", event);
			Json.put("campaign_id", ad.getCampaignId());
			Json.put("advert_id", ad.getId());
			Json.put("advertiser_id", ad.getAdvertiser().getId());

			jsonBodyContent.put("content", Json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		z headers = SdkController.getInstance().getNetworkManager().getRequestTemplate().getHeaders();
		// Settings are copied from the controller into the network manager before the request goes
		// out.
		SdkController.getInstance().getNetworkManager().setSettings(SdkController.getInstance().getSettings());

		SdkController.getInstance().getNetworkManager()
				.sendRequest(SdkController.getInstance().getNetworkManager().getServiceUrl("videotracking"), headers, 1,
						jsonBodyContent.toString(), null, null);

		// Response calculation
		response.a("status", "ok");
		// Status ok and an empty value are set without waiting for or checking the request's
		// outcome.
		response.a("value", "");

		return response.toString();
	}

	@JavascriptInterface
	public String getUrl(String urlToCall, long timeout) {

		w response = new w();

		// The fetch runs on its own thread so this call can stop waiting after timeout
		// milliseconds; for example, 500 waits at most half a second.
		GetContentTask getContentTask = new GetContentTask(urlToCall);
		FutureTask<String> webViewFutureTask = new FutureTask<String>(getContentTask);

		new Thread(webViewFutureTask).start();

		String value;
		try {
			// A timeout, an interruption or an exception from the task, which arrives wrapped as
			// ExecutionException, each give status error with the exception's text as value. After
			// a timeout the fetching thread keeps running.
			value = webViewFutureTask.get(timeout, TimeUnit.MILLISECONDS);
			response.a("status", "ok");
			response.a("value", value);

		} catch (InterruptedException e) {
			response.a("status", "error");
			response.a("value", e.toString());
			e.printStackTrace();
		} catch (ExecutionException e) {
			response.a("status", "error");
			response.a("value", e.toString());
			e.printStackTrace();
		} catch (TimeoutException e) {
			response.a("status", "error");
			response.a("value", e.toString());
			e.printStackTrace();
		}

		return response.toString();
	}

	/**
	 * Reads a URL's content into one string: file URLs are read from the local path, and all
	 * others go through the network manager.
	 */
	private static class GetContentTask implements Callable<String> {
		private String	url;

		public GetContentTask(String url) {
			super();
			this.url = url;
		}

		@Override
		public String call() {
			String output = "";
			URL urlOfXML = null;
			try {
				urlOfXML = new URL(url);
			} catch (MalformedURLException e) {

				// A malformed URL yields null, which getUrl passes on as the value under status
				// ok.
				return null;
			}

			BufferedReader urlBufferReader = null;

			try {

				if (urlOfXML.getProtocol().equals("file")) {
					urlBufferReader = new BufferedReader(new FileReader(urlOfXML.getPath()));
				} else {
					z headers = new z.a_2().a("Content-Type", "text/xml").a();
					m response =
							SdkController.getInstance().getNetworkManager().executeRequest(url, headers, 0, "");
					InputStream in = response.f().c();
					urlBufferReader = new BufferedReader(new InputStreamReader(in));

				}

				String inputLine;

				// Lines are joined with no separator, so content "a", newline, "b" comes back as
				// "ab".
				while ((inputLine = urlBufferReader.readLine()) != null) {
					output = output.concat(inputLine);
				}

			} catch (Exception ex) {
				// Wrapped so the Callable can rethrow it; FutureTask hands it to getUrl as an
				// ExecutionException.
				throw new RuntimeException(ex);
			} finally {
				try {
					// If the reader was never opened, close throws and the empty catch swallows
					// it.
					urlBufferReader.close();
				} catch (Exception e) {
				}
			}
			return output;
		}
	}

}
