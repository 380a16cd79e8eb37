/*
 * Turns the shared ticker view into a news marquee that shows only the most recent admin news
 * message. The observer registered in init reacts to messages on the misc-messages list: an
 * AdminNewsResponse replaces the ticker content, and a LoginConfirmation triggers a new news
 * request. createPartControl also sends a request straight away when the user is already logged
 * in. Events that arrive before parent is set are ignored.
 */
package pk.com.obbemex.tradingterminal.ext.views;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

import pk.com.obbemex.messages.AdminNewsRequest;
import pk.com.obbemex.messages.AdminNewsResponse;
import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.ICollectionObserver;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.TickerData;
import pk.com.obbemex.tradingterminal.core.ui.views.TickerView;

public class MarqueeTickerView extends TickerView {

	public static final String VIEW_ID = "pk.com.obbemex.tradingterminal.ext.views.MarqueeTickerView";
	Composite parent;
	IPreferenceStore prefs;
	ICollectionObserver newsObserver;

	public MarqueeTickerView() {
		super("MTV_","ext.MarqueeTicker");

	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		CorePlugin.getRepository().miscMessagesList().addCollectionObserver(newsObserver = new ICollectionObserver() {
			public void itemRemoved(Object o) {
				if(o instanceof AdminNewsResponse) {
				}														
			}
			public void itemAdded(final Object o) {					
				if (parent != null && !parent.isDisposed()) {
					MarqueeTickerView.this.parent.getDisplay().asyncExec(new Runnable() {
						public void run() {	
							if(o instanceof AdminNewsResponse) {
								AdminNewsResponse rsp = (AdminNewsResponse)o;
								addToList(rsp);
							}else if(o instanceof LoginConfirmation){
								sendRequest();
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void createPartControl(Composite parent) {
		// parent is set before the superclass builds its controls, so the observer's parent check
		// can pass from that point on.
		this.parent = parent;

		super.createPartControl(parent);
		if(Resources.loginStatus){
			sendRequest();
		}
	}
	/**
	 * Sends the request only when a server link object exists; it does not check whether that link
	 * is currently connected.
	 */
	private void sendRequest(){
		if(Resources.getServerLink("", false, true) != null) {
			AdminNewsRequest newsRequest = new AdminNewsRequest(" ",0);
			Resources.getServerLink("", false, true).writeData(newsRequest);
		}
	}

	/**
	 * Clearing first keeps exactly one entry, the latest message, in the ticker. The first field
	 * holds the trimmed text and the other two hold the untrimmed message.
	 */
	private void addToList(AdminNewsResponse resp) {
		tickerData.clear();
		TickerData data = new TickerData(resp.getMessage().trim(), resp.getMessage(), resp.getMessage());
		data.setColor("FG_COLOR_EQUAL");
		tickerData.add(data);
	}

	@Override
	public void setFocus() {

	}

	@Override
	public void dispose() {
		CorePlugin.getRepository().miscMessagesList().removeCollectionObserver(newsObserver);
		super.dispose();
	}

}
