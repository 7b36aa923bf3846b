/*
 * A paged list adapter that fills itself from HTTP responses. Each constructor sends the first
 * request at once, and drawing the footer row sends the next one. Each response's rows are
 * appended without duplicates, any OverlapView is cleared, and the caller's observer is told. A
 * page shorter than sizePerPage turns the footer off, so loading stops. Request parameters live in
 * aParams, which the DidClickMore callback rewrites before each follow-up request and which a
 * failed request restores.
 */
package com.mirenia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.view.OverlapView;

import java.util.ArrayList;

import org.json.JSONObject;

public class CustomConnectedListAdapter extends CustomBaseAdapter {

	/**
	 * After the first successful response it is dismissed with overlay(false) and then nulled, so
	 * it is cleared only once.
	 */
	private OverlapView aOverlapView;
	
	/**
	 * Also gates loading: without it getView builds no footer trigger and no further page is
	 * requested.
	 */
	private final DidClickMore aClickMore;
	
	public interface DidClickMore{
		public String[] changedParam(String[] aParams);
	}
	
	/**
	 * The caller's observer, told only after the adapter has appended the rows; it may be null.
	 */
	private final AsyncHttpConnecter.ConnectorObsever aObsever;
	
	private final String aSchema;
	private final String aPath;
	private final String aUrl;
	private String[] aParams = {"1", "1"};
	private Context context;
	/**
	 * When non-null, it selects the AsyncHttpConnecter constructor that takes it as an extra first
	 * argument.
	 */
	private String string;
	/**
	 * The list starts empty with the default page size of 10, and the request starts here, so a
	 * response can arrive before the adapter is attached; a non-numeric port string makes
	 * Integer.parseInt throw NumberFormatException out of the constructor.
	 */
	public CustomConnectedListAdapter( CustomListViewLayout customListViewLayout, boolean useMoreButton, String aSchema, String aUrl, final String aPath, final String[] aParams, DidClickMore aClickMore, final AsyncHttpConnecter.ConnectorObsever aObsever, Context context) 
	{
		super(new ArrayList<JSONObject>(), customListViewLayout, useMoreButton);
		AsyncHttpConnecter.ConnectorObsever anObsever = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess( ArrayList<JSONObject> jsons ) {
				// A page shorter than sizePerPage, e.g. 7 of 10, is the last page, so the footer
				// is hidden. The notify is skipped because one notify follows the new items.
				if (jsons.size() == 0 || jsons.size() < getSizePerPage() ){
					useMoreButton( false, false );
				}
				// Rows are added without a notify, so the single notifyDataSetChanged at the end
				// covers both the footer change and the new rows.
				addJSONObjects( jsons, false );
				if (aOverlapView != null) {
					aOverlapView.overlay(false);
					aOverlapView = null;
				}
				if (aObsever != null) {
					aObsever.connectionSuccess(jsons);
				}
				notifyDataSetChanged();
			}
			
			@Override
			public void connectionFail(){
				if (aObsever != null) {
					aObsever.connectionFail();
				}
			}
		};
		this.aParams = aParams;
		this.aObsever = aObsever;
		this.aClickMore = aClickMore;
		this.aSchema = aSchema;
		this.aPath = aPath;
		this.aUrl = aUrl;
		this.context = context;
		new AsyncHttpConnecter(aSchema, aUrl, Integer.parseInt( ConnectAddr.getkkokjeePort(context) ), aPath, anObsever, context)
				.startConnectExecute(aParams);
	}
	
	/**
	 * Behaves like the first constructor, but also stores string and passes it to the connecter.
	 */
	public CustomConnectedListAdapter( CustomListViewLayout customListViewLayout, boolean useMoreButton, String aSchema, String aUrl, final String aPath, final String[] aParams, DidClickMore aClickMore, final AsyncHttpConnecter.ConnectorObsever aObsever, Context context, String string) 
	{
		super(new ArrayList<JSONObject>(), customListViewLayout, useMoreButton);
		AsyncHttpConnecter.ConnectorObsever anObsever = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess( ArrayList<JSONObject> jsons ) {
				if (jsons.size() == 0 || jsons.size() < getSizePerPage() ){
					useMoreButton( false, false );
				}
				addJSONObjects( jsons, false );
				if (aOverlapView != null) {
					aOverlapView.overlay(false);
					aOverlapView = null;
				}
				if (aObsever != null) {
					aObsever.connectionSuccess(jsons);
				}
				notifyDataSetChanged();
			}
			
			@Override
			public void connectionFail(){
				if (aObsever != null) {
					aObsever.connectionFail();
				}
			}
		};
		this.aParams = aParams;
		this.aObsever = aObsever;
		this.aClickMore = aClickMore;
		this.aSchema = aSchema;
		this.aPath = aPath;
		this.aUrl = aUrl;
		this.context = context;
		this.string = string;
		new AsyncHttpConnecter(this.string, aSchema, aUrl, Integer.parseInt( ConnectAddr.getkkokjeePort(context) ), aPath, anObsever, context)
				.startConnectExecute(aParams);
	}
	
	/**
	 * Here page becomes sizePerPage, so the short-page test uses it; with page 20, a response of
	 * 15 rows hides the footer.
	 */
	public CustomConnectedListAdapter( CustomListViewLayout customListViewLayout, boolean useMoreButton, String aSchema, String aUrl, final String aPath, final String[] aParams, DidClickMore aClickMore, final AsyncHttpConnecter.ConnectorObsever aObsever, Context context, String string, int page) 
	{
		super(new ArrayList<JSONObject>(), customListViewLayout, useMoreButton, page);
		AsyncHttpConnecter.ConnectorObsever anObsever = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess( ArrayList<JSONObject> jsons ) {
				if (jsons.size() == 0 || jsons.size() < getSizePerPage() ){
					useMoreButton( false, false );
				}
				addJSONObjects( jsons, false );
				if (aOverlapView != null) {
					aOverlapView.overlay(false);
					aOverlapView = null;
				}
				if (aObsever != null) {
					aObsever.connectionSuccess(jsons);
				}
				notifyDataSetChanged();
			}
			
			@Override
			public void connectionFail(){
				if (aObsever != null) {
					aObsever.connectionFail();
				}
			}
		};
		this.aParams = aParams;
		this.aObsever = aObsever;
		this.aClickMore = aClickMore;
		this.aSchema = aSchema;
		this.aPath = aPath;
		this.aUrl = aUrl;
		this.context = context;
		this.string = string;
		new AsyncHttpConnecter(this.string, aSchema, aUrl, Integer.parseInt( ConnectAddr.getkkokjeePort(context) ), aPath, anObsever, context)
				.startConnectExecute(aParams);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if ( useMoreButton.get() ) {
			convertView = customListViewLayout.listLayout(position, convertView, parent);
			// Only the footer position, at or after the last row, builds the load trigger, and
			// only when aClickMore is set.
			if (position >= jsons.size() && aClickMore != null) {
				LinearLayout aLinearLayout = new LinearLayout(parent.getContext());
				Button button = new Button(parent.getContext());
				button.setBackgroundResource(0);
				button.setText("데이터를 읽고있습니다...");
				button.setTypeface(Typeface.MONOSPACE);
				button.setPadding(0, 20, 0, 20);
				button.setTextSize(16);
				aLinearLayout.setGravity( Gravity.CENTER );
				aLinearLayout.addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						connectHttp();
					}
				});
				// load the next page only once per reached position
				if ( position != tmpInt ) {
					// performClick runs the listener at once, so connectHttp is called while this
					// row is being drawn.
					button.performClick();
					// With 10 rows the footer sits at position 10 and loads once, and later
					// redraws there skip; after the next page it moves to 20 and loads again.
					tmpInt = position;
				}
			}
		} 
		// The convertView from the first callback call is passed back into the callback here.
		return customListViewLayout.listLayout(position, convertView, parent);
	}

	/**
	 * The footer position that last started a load; -1 matches no position, so the next footer
	 * draw after a failure retries.
	 */
	private int tmpInt = 0;
	
	private void connectHttp() {
		// Keeps the parameters from before the rewrite so that a failure can restore them.
		final String[] asked = aParams;
		AsyncHttpConnecter.ConnectorObsever anObsever = new AsyncHttpConnecter.ConnectorObsever() {
			@Override
			public void connectionSuccess(ArrayList<JSONObject> jsons) {
				// Unlike the constructors, the footer decision comes after the rows are added, and
				// both are refreshed by the one notify.
				addJSONObjects(jsons, false);
				if (aOverlapView != null) {
					aOverlapView.overlay(false);
					aOverlapView = null;
				}
				if (aObsever != null) {
					aObsever.connectionSuccess(jsons);
				}
				// Here the footer is hidden after the new items are added; a single notify then
				// refreshes both changes, at once, so no layout sees the new count unannounced.
				if (jsons.size() == 0 || jsons.size() < getSizePerPage() ){
					useMoreButton( false, false );
				}
				notifyDataSetChanged();
			}
			@Override
			public void connectionFail() {
				// The same page is asked for again when the footer row is drawn next.
				aParams = asked;
				tmpInt = -1;
				if (aObsever != null) {
					aObsever.connectionFail();
				}
			}
		};
		// aClickMore rewrites the request parameters for the next page, and the result is kept (a
		// failed request gives the old ones back), so each call starts from the previous call's
		// parameters. If it returns null, no request is sent.
		if (aClickMore != null) {
			aParams = aClickMore.changedParam( aParams );
		}
		// A null from aClickMore sends nothing, and because tmpInt was already set, the same
		// footer position will not ask again.
		if (aParams != null) {
			if (string != null) {
				new AsyncHttpConnecter(string, aSchema, aUrl, Integer.parseInt( ConnectAddr.getkkokjeePort(context) ), aPath, anObsever, context)
						.startConnectExecute(aParams);
			} else {
				new AsyncHttpConnecter(aSchema, aUrl, Integer.parseInt( ConnectAddr.getkkokjeePort(context) ), aPath, anObsever, context)
						.startConnectExecute(aParams);
			}
		}
	}
}
