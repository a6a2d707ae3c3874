package com.garbevan.api.manager;

import com.garbevan.Garbevan;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.ItemOwnership;
import com.garbevan.api.db.ItemHistory;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.GarbevanTask;
import com.garbevan.api.tasks.ItemOwnershipTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes item quantities, either through the local ItemHistory, which sends them later, or
 * directly on the server.
 */
public class ItemManager {

	/**
	 * Records the change locally and starts sending unsent changes.
	 *
	 * @param quantity positive to acquire, negative to consume.
	 * @return the local quantity after the change.
	 */
	public long acquireOrConsumeItem(int itemId, long quantity, final Garbevan.AcquireItemListener listener) {
		return ItemHistory.getInstance().increaseOrDecreaseQuantityForItemId(itemId, quantity, listener == null ? null
				: new ItemHistory.ChangeItemQuantityListener() {
					public void onSuccess(List itemOwnerships) {
						listener.onSuccess(itemOwnerships);
					}

					public void onFailure(GarbevanError error) {
						listener.onFailure(error);
					}

					public void onMerged() {
						// Sent with another change, whose listener gets the result.
					}
				});
	}

	/**
	 * As the other overload, for a consume listener.
	 */
	public long acquireOrConsumeItem(int itemId, long quantity, final Garbevan.ConsumeItemListener listener) {
		return acquireOrConsumeItem(itemId, quantity, listener == null ? null : new Garbevan.AcquireItemListener() {
			public void onSuccess(List itemOwnerships) {
				listener.onSuccess(itemOwnerships);
			}

			public void onFailure(GarbevanError error) {
				listener.onFailure(error);
			}
		});
	}

	/**
	 * Adds the quantities to the items on the server.
	 *
	 * @param itemIds Integer ids
	 * @param quantities Long quantities, one for each id
	 */
	public void acquireItems(List itemIds, List quantities, ItemAcquireItemsListener listener) {
		new ItemsTask(http(), "/item/acquire", listener).execute(itemParams(itemIds, quantities));
	}

	/**
	 * Takes the quantities from the items on the server.
	 */
	public void consumeItems(List itemIds, List quantities, ItemConsumeItemsListener listener) {
		new ItemsTask(http(), "/item/consume", listener).execute(itemParams(itemIds, quantities));
	}

	/**
	 * Reads what the current user owns on the server.
	 */
	public ItemOwnershipTask itemOwnerships(ItemOwnershipListener listener) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
		return (ItemOwnershipTask) new ItemOwnershipTask(http(), listener).execute(params);
	}

	/**
	 * The local quantity of the current user.
	 */
	public long quantityForItemId(String itemId) {
		return ItemHistory.getInstance().currentQuantityForItemId(itemId);
	}

	private static HTTPService http() {
		return GarbevanController.getInstance().getHttpService();
	}

	/**
	 * The ids and the quantities go as two comma-separated lists in the same order.
	 */
	private static List itemParams(List itemIds, List quantities) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
		params.add(new BasicNameValuePair("items", join(itemIds)));
		params.add(new BasicNameValuePair("quantities", join(quantities)));
		return params;
	}

	private static String join(List values) {
		StringBuilder joined = new StringBuilder();
		for (Iterator iter = values.iterator(); iter.hasNext();) {
			joined.append(iter.next());
			if (iter.hasNext()) {
				joined.append(',');
			}
		}
		return joined.toString();
	}

	/**
	 * Hands the ownerships under "ownerships" to the acquire or consume listener.
	 */
	private static final class ItemsTask extends GarbevanTask {

		ItemsTask(HTTPService httpService, String api, ManagerListener listener) {
			super(httpService, api, listener, true);
		}

		@Override
		protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
			JSONArray array = json.getJSONArray("ownerships");
			List ownerships = new ArrayList(array.length());
			for (int i = 0; i < array.length(); i++) {
				ownerships.add(new ItemOwnership(array.getJSONObject(i)));
			}
			if (mApi.equals("/item/acquire")) {
				((ItemAcquireItemsListener) mListener).onSuccess(ownerships);
			} else {
				((ItemConsumeItemsListener) mListener).onSuccess(ownerships);
			}
		}
	}

}
