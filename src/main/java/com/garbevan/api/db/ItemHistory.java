/*
 * Keeps a per-user local record of item quantity changes in the item_acquirements table and
 * reconciles it with the server's item ownerships. Local changes are clamped to the item's range
 * and written through LocalDB delegates. sendUnsentRecords then sums each item's unsent deltas and
 * sends them in up to three groups: zero sums are confirmed locally, positive sums go to
 * acquireItems and negative sums to consumeItems. A round is guarded by mSynchronizingWithServer
 * and counted by mPendingReplies. sentRecord writes confirmed quantities back and, on the last
 * reply, ends the round and sends again, while sentFailed schedules a retry with a doubling delay.
 * updateOwnerships lets server quantities overwrite items that have no unsent changes.
 */
package com.garbevan.api.db;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.garbevan.Item;
import com.garbevan.ItemOwnership;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.GarbevanCore;
import com.garbevan.api.manager.MasterManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemHistory {
	private static final String TABLENAME = "item_acquirements";
	
	/**
	 * True while a send round is open. It is set and tested under the instance lock in
	 * sendUnsentRecords, and cleared by sentRecord on the last reply or when a round finds nothing
	 * to send.
	 */
	boolean mSynchronizingWithServer;
	/**
	 * Maps a string item id to the record id noted when a round or merge began, which
	 * updateQuantity uses as its bound. At the end of a round the map is replaced rather than
	 * cleared.
	 */
	private HashMap mSynchronozingRecordId = new HashMap();
	/**
	 * Seconds for the next retry: 0 at start, 1 after any success, doubled by each failed round.
	 */
	private int mRetryDelay;
	/**
	 * Requests still unanswered in the current round, from 0 to 3, one for each non-empty sign
	 * group.
	 */
	private int mPendingReplies;
	/**
	 * Pairs of int item id and listener waiting for the next round. sendUnsentRecords copies and
	 * clears them under the lock.
	 */
	ArrayList mChangeItemQuantityListeners = new ArrayList();

	private static ItemHistory mInstance = new ItemHistory();
	
	public static ItemHistory getInstance() {
		return mInstance;
	}
	
   /**
    * Records a local change for the current user and returns the total after clamping. The
    * listener is queued before the write so that the send which follows can include it. The send
    * runs outside the lock, and if a round is already open the listener waits for a later round.
    */
   public long increaseOrDecreaseQuantityForItemId(int itemId, long quantity, ItemHistory.ChangeItemQuantityListener listener)
   {
	   long ret = -1;
	   synchronized (ItemHistory.this) {
		   if(listener != null)
		   {
			   PNLog.i(LogFilter.ITEM, "Register listener to mChangeItemQuantityListeners. ID:" + itemId + ":" + quantity);
			   mChangeItemQuantityListeners.add(new Pair<Integer, ItemHistory.ChangeItemQuantityListener>(itemId, listener));
		   }
		   ret = increaseOrDecreaseQuantityForItemId(itemId, quantity);
	   }
	   sendUnsentRecords();
	   return ret;
   }
	
   public long currentQuantityForItemId(String itemId)
   {
	   int userId = GarbevanController.getInstance().getCurrentUser().getUserId();
       return currentQuantityForItemId(itemId, userId);
   }
   
	/**
	 * Inserts a record with the server's quantity for an item that is not among the locally owned
	 * ids.
	 */
	private void newItemWithId(String itemId, long quantity, final int userId)
	{
		LocalDB.getInstance().synchronizesUsingDatabase(false, new InsertAcquirementDelegate(this, userId, itemId, quantity));
	}
	
	/**
	 * Server quantities win only for items with no unsent local records. Items with pending
	 * changes keep them, and those changes are sent by the sendUnsentRecords call at the end.
	 */
	public void updateOwnerships(HashMap itemOwnerships)
	{
		final int userId = GarbevanController.getInstance().getCurrentUser().getUserId();
		List ownedItemIds = getOwnItemIds(userId);
		List unsendItemIds = getUnsentItemIds(userId);

		List items = MasterManager.getInstance().getItems();
		
		for(Iterator itemsIterator = items.iterator(); itemsIterator.hasNext();)
		{
			Item item = (Item) itemsIterator.next();
			String itemId = item.getStringItemId();
			ItemOwnership ownerShip = (ItemOwnership)itemOwnerships.get(itemId);
			if(ownerShip != null)
			{
				// The owned and unsent lists are checked with the boxed int id, while
				// itemOwnerships is keyed by the string id.
				if(ownedItemIds.contains(item.getItemId()))
				{
					if(!unsendItemIds.contains(item.getItemId()))
					{
						
						// The item's current last record id becomes updateQuantity's bound for
						// this item.
						mSynchronozingRecordId.put(itemId, lastRecordIdForItemId(itemId, userId));
						updateQuantity(ownerShip.getQuantity(), itemId, userId);
					}
				}
				else
				{
					newItemWithId(itemId, ownerShip.getQuantity(), userId);
				
				}
			}
			else
			{
				// An item missing from the server's map counts as quantity 0, again only when it
				// has no unsent records.
				if(!unsendItemIds.contains(item.getItemId()))
				{
					mSynchronozingRecordId.put(itemId, lastRecordIdForItemId(itemId, userId));
					updateQuantity(0, itemId, userId);
				}
				
			}
			item.isCoin();
		}
		sendUnsentRecords();			
	}
	
	/**
	 * Clamps the total to the range 0 to getMaxQuantity() when the item is known, and rewrites the
	 * delta to match. With current 8 and max 10, a change of +5 gives total 10 and stored delta
	 * +2, and a change of -20 gives total 0 and delta -8. An unknown item is not clamped.
	 */
	private long increaseOrDecreaseQuantityForItemId(int itemId, long quantity)
	{
		long newQuantity[] = new long[1];
		long localQuantity;
		String strItemId = String.valueOf(itemId);
		int userId = GarbevanController.getInstance().getCurrentUser().getUserId();
		localQuantity = currentQuantityForItemId(strItemId, userId);
		newQuantity[0] = localQuantity + quantity;
		Item item = GarbevanController.getInstance().getItem(strItemId);
		if(item != null)
		{
			long maxQuantity = item.getMaxQuantity();
			long minQuantity = 0;
			if(newQuantity[0] > maxQuantity)
			{
				quantity = maxQuantity - currentQuantityForItemId(strItemId);
				newQuantity[0] = maxQuantity;
			}
			if(newQuantity[0] < minQuantity)
			{
				quantity = minQuantity - currentQuantityForItemId(strItemId);
				newQuantity[0] = minQuantity;
			}
		}
		LocalDB.getInstance().synchronizesUsingDatabase(false, new AcquirementInsert(this, userId, strItemId, quantity, newQuantity));
		
		return newQuantity[0];
	}

	/**
	 * Writes a server-confirmed quantity through two delegates, bounded by the record id noted in
	 * mSynchronozingRecordId. With no entry the bound is Integer.MAX_VALUE and an error is logged.
	 */
	private void updateQuantity(long quantity, String itemId, int userId)
	{
		int maxRevisedRecordIdLowerLimit[] = new int[1];

		
		maxRevisedRecordIdLowerLimit[0] = Integer.MAX_VALUE;
		if(mSynchronozingRecordId.containsKey(itemId))
		{
			maxRevisedRecordIdLowerLimit[0] = ((Integer)mSynchronozingRecordId.get(itemId)).intValue();
		}
		else
		{
			PNLog.e(LogFilter.DB, "mSynchronozingRecordID does not contain " + itemId);
		}
		
		LocalDB.getInstance().synchronizesUsingDatabase(false, new RevisedAcquirementUpdate(this, quantity, userId, itemId, maxRevisedRecordIdLowerLimit));
		
		// The second delegate gets the item's latest record id capped at the bound: latest 12 with
		// bound 9 gives 9, and latest 7 gives 7.
		int latestRevisedRecordId[] = {lastRecordIdForItemId(itemId, userId)};
		if(latestRevisedRecordId[0] > maxRevisedRecordIdLowerLimit[0])
		{
			latestRevisedRecordId[0] = maxRevisedRecordIdLowerLimit[0];
		}
		LocalDB.getInstance().synchronizesUsingDatabase(false, new AcquirementRevisionUpdate(this, quantity, userId, itemId, latestRevisedRecordId));
	}
	
	public void startSynchronizationWithServer(ItemHistory.syncServerListener listener)
	{
		PNLog.d(LogFilter.DB, "Server Sync Start.");
		sendUnsentRecords();
		GarbevanController controller = GarbevanController.getInstance();
		// Ownerships are requested only for a non-guest user with an active session and an item
		// manager. Otherwise the call ends after the send attempt, and listener is not used in
		// this method.
		if(controller != null && GarbevanCore.getInstance().hasActiveSession()) {
	        if( !controller.isGuest() && ( controller.getItemManager() != null ) ) {
              	controller.getItemManager().itemOwnerships(new ItemOwnershipForwarder(this, listener));
	        } 
		}
	}
	
	final void sendUnsentRecords()
	{
		GarbevanController controller = GarbevanController.getInstance();
		// With no controller or session, no round starts and the records stay unsent for a later
		// call.
		if(controller == null)
		{
			PNLog.w(LogFilter.DB, "GarbevanController hasn't started.");
			return;
		}
		
		if(!GarbevanCore.getInstance().hasActiveSession()) {
			PNLog.w(LogFilter.DB, "Active session is not found.");
			return;
		}

		// Only one send round runs at a time. The round's last reply clears the flag, or the
		// check below clears it when nothing was pending.
		synchronized(this)
		{
			if(mSynchronizingWithServer)
			{
				PNLog.w(LogFilter.DB, "is synchronizing");
				return;
			}
			mSynchronizingWithServer = true;
		}

		// Unsent sums go into three groups keyed by Integer item id. Negative sums are stored as
		// positive amounts, so a sum of -3 goes to consumeItems as 3.
		HashMap zeroQuantityHashMap = new HashMap();
		HashMap positiveQuantityHashMap = new HashMap();
		HashMap negativeQuantityHashMap = new HashMap();
		ArrayList workingChangeItemQuantityListeners;
		synchronized(this)
		{
			int userId = controller.getCurrentUser().getUserId();
			List items = MasterManager.getInstance().getItems();
			for(Iterator itemsIterator = items.iterator(); itemsIterator.hasNext();)
			{
				Item item = (Item)itemsIterator.next();
				String itemId = item.getStringItemId();
				int lastRecordId = getUnsentLastRecordIdAtItemId(itemId, userId);
				// A value of -1, which the query keeps when the delegate sets nothing, means the
				// item has no unsent records and is left out of the round.
				if(lastRecordId != -1)
				{
					mSynchronozingRecordId.put(itemId, lastRecordId);
					long sum = sumOfDeltaForItemId(itemId, userId);
					if(sum > 0)
					{
						positiveQuantityHashMap.put(Integer.valueOf(itemId), Long.valueOf(sum));
					}
					else if(sum < 0)
					{
						negativeQuantityHashMap.put(Integer.valueOf(itemId), Long.valueOf(-sum));
					}
					else
					{
						zeroQuantityHashMap.put(Integer.valueOf(itemId), Long.valueOf(0));
					}
				}
			}
			// Copying and clearing under the lock means listeners registered during this round go
			// to the next one.
			workingChangeItemQuantityListeners = new ArrayList(mChangeItemQuantityListeners);
			mChangeItemQuantityListeners.clear();
		}
		// This is counted before any request is sent because notUpdateQuantity replies at once
		// through sentRecord. Counting afterwards would let that reply end the round before the
		// other requests are answered. For example, a zero group and a positive group give 2.
		mPendingReplies = (zeroQuantityHashMap.size() > 0 ? 1 : 0) + (positiveQuantityHashMap.size() > 0 ? 1 : 0) + (negativeQuantityHashMap.size() > 0 ? 1 : 0);
		if(zeroQuantityHashMap.size() > 0)
		{
			notUpdateQuantity(zeroQuantityHashMap, workingChangeItemQuantityListeners);
		}
		if(positiveQuantityHashMap.size() > 0)
		{
			acquireQuantity(positiveQuantityHashMap, workingChangeItemQuantityListeners);
		}
		if(negativeQuantityHashMap.size() > 0)
		{
			consumeQuantity(negativeQuantityHashMap, workingChangeItemQuantityListeners);
		}
		// Nothing is unsent, so the round is closed here, since no reply will close it.
		if(positiveQuantityHashMap.size() == 0 && negativeQuantityHashMap.size() == 0 && zeroQuantityHashMap.size() == 0)
		{
			mSynchronizingWithServer = false;
		}
		return;
	}

	/**
	 * Zero-sum items need no server call. Their listeners get onMerged and leave the working list,
	 * and the current local quantities, narrowed to int, are applied at once through sentRecord.
	 */
	private void notUpdateQuantity(HashMap list, ArrayList listeners)
	{
		Pair listener;
		for(Iterator iter = listeners.iterator(); iter.hasNext();)
		{
			listener = (Pair) iter.next();
			if(list.containsKey(((Integer)listener.first).intValue()))
			{
				((ItemHistory.ChangeItemQuantityListener)listener.second).onMerged();
				iter.remove();
			}
		}
		ArrayList ownerships = new ArrayList();
		for(Iterator iter = list.keySet().iterator(); iter.hasNext();)
		{
			int itemId = ((Integer) iter.next());
			ownerships.add(new ItemOwnership(String.valueOf(itemId), (int)currentQuantityForItemId(String.valueOf(itemId))));
		}
		sentRecord(ownerships);
	}
	
	/**
	 * Moves the listeners of these items from the shared working list into this request's own
	 * list. Ids and amounts are then sent as two lists filled in the same map order, so index i of
	 * each list belongs to the same item.
	 */
	private void acquireQuantity(HashMap list, ArrayList listeners)
	{
		Pair listener;
		ArrayList work = new ArrayList();
		
		for(Iterator iter = listeners.iterator(); iter.hasNext();)
		{
			listener = (Pair) iter.next();
			if(list.containsKey(((Integer)listener.first).intValue()))
			{
				iter.remove();
				work.add(listener);
			}
		}
		List itemIds = new ArrayList(list.size());
		List quantities = new ArrayList(list.size());
		for(Iterator iter = list.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			itemIds.add(((Integer)entry.getKey()).intValue());
			quantities.add(((Long)entry.getValue()).longValue());
		}
		GarbevanController.getInstance().getItemManager().acquireItems(itemIds, quantities, new AcquireItemsResultHandler(this, work));
	}

	/**
	 * Works like acquireQuantity but for the negative group, whose amounts are already positive.
	 */
	private void consumeQuantity(HashMap list, ArrayList listeners)
	{
		Pair listener;
		ArrayList work = new ArrayList();
		
		for(Iterator iter = listeners.iterator(); iter.hasNext();)
		{
			listener = (Pair) iter.next();
			if(list.containsKey(((Integer)listener.first).intValue()))
			{
				iter.remove();
				work.add(listener);
			}
		}

		List itemIds = new ArrayList(list.size());
		List quantities = new ArrayList(list.size());
		for(Iterator iter = list.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			itemIds.add(((Integer)entry.getKey()).intValue());
			quantities.add(((Long)entry.getValue()).longValue());
		}
		GarbevanController.getInstance().getItemManager().consumeItems(itemIds, quantities, new ConsumeItemsResultHandler(this, work));
	}
	
	/**
	 * Runs once per failed request. Only the round's last reply schedules the retry.
	 */
	final void sentFailed()
	{
		int delay = 1;
		GarbevanController controller = GarbevanController.getInstance();
		controller.sendReport("item sync failed.");
		// Another request of the round is still on its way: its reply ends the round.
		if(--mPendingReplies > 0) {
			return;
		}
		
		// The first failure ever goes from 0 to 1 s, then 2, 4 and 8 s. After a success
		// mRetryDelay is 1, so the next failed round waits 2 s.
		if(mRetryDelay == 0) {
			mRetryDelay = 1;
		} else {
			mRetryDelay <<= 1;
		}
		
		delay = mRetryDelay * 1000;

		// mSynchronizingWithServer is not cleared here, so calls to sendUnsentRecords keep
		// returning early. SyncFinishedRunnable is posted to the main looper after the delay.
		Handler h = new Handler(Looper.getMainLooper());
		h.postDelayed(new SyncFinishedRunnable(this), delay);
	}
	
	/**
	 * Applies the server-confirmed quantities. The round's last reply ends the round and then sends
	 * anything that was recorded in the meantime.
	 */
	final void sentRecord(List itemOwnershipList)
	{
		// The user's coin count is set from the same list before any quantities are written.
		updateCoinQuantity(itemOwnershipList);
		int userId = GarbevanController.getInstance().getCurrentUser().getUserId();
    	// Resetting to 1 rather than 0 makes the first failure after a success wait 2 s instead of
    	// 1 s.
    	mRetryDelay = 1;
		for(Iterator iter = itemOwnershipList.iterator(); iter.hasNext();)
		{
			ItemOwnership itemOwnership = (ItemOwnership) iter.next();
			long quantity = itemOwnership.getQuantity();
			String itemId = itemOwnership.getItemId();

			updateQuantity(quantity, itemId, userId);	
		}
		if(--mPendingReplies > 0) {
			return;
		}
		mSynchronizingWithServer = false;
		// A fresh map drops every bound, so updateQuantity calls outside a round use
		// Integer.MAX_VALUE unless updateOwnerships has noted an id.
		mSynchronozingRecordId = new HashMap();
		sendUnsentRecords();
	}

	/**
	 * For each ownership whose item is a coin, the user's coin total is overwritten. If the list
	 * has two coin entries, the later one wins.
	 */
	private void updateCoinQuantity(List itemOwnershipList)
	{
		GarbevanController controller = GarbevanController.getInstance();
		for(Iterator iter = itemOwnershipList.iterator(); iter.hasNext();)
		{
			ItemOwnership itemOwnership = (ItemOwnership) iter.next();
			Item item = controller.getItem(itemOwnership.getItemId());
			if(item.isCoin())
			{
				controller.getCurrentUser().setCoins(itemOwnership.getQuantity());
			}
		}
	}
	private void updateCoinQuantityAtItemID(Item item)
	{
	}
	private synchronized int getUnsentLastRecordIdAtItemId(String itemId, int userId)
	{
		final int[] ret = { -1 };
		LocalDB.getInstance().synchronizesUsingDatabase(true, new QueryAcquirementIdDelegate(this, userId, itemId, ret));
		return ret[0];		
	}
	
	private synchronized long sumOfDeltaForItemId(String itemId, int userId)
	{
		// Each query helper is synchronized on this instance, the same lock held by
		// sendUnsentRecords and the public change method. Each passes a one-element array for the
		// delegate to write into, and an untouched array reads 0.
		final long ret[] = new long[1];
		LocalDB.getInstance().synchronizesUsingDatabase(true, new QueryItemQuantityDelegate(this, userId, itemId, ret));

		return ret[0];
	}
	
	private synchronized List getUnsentItemIds(int userId)
	{
		final List ret = new ArrayList();
		LocalDB.getInstance().synchronizesUsingDatabase(true, new QueryActiveItemIdsDelegate(this, userId, ret));
		return ret;
	}
	
	private synchronized List getOwnItemIds(int userId)
	{

		final List ret = new ArrayList();
		LocalDB.getInstance().synchronizesUsingDatabase(true, new QueryOwnedItemIdsDelegate(this, userId, ret));
		return ret;
	}
	
	private synchronized long currentQuantityForItemId(String itemId, int userId)
	{
		final long quantities[] = new long[1];
		LocalDB.getInstance().synchronizesUsingDatabase(true, new RevisedQuantityQuery(this, userId, itemId, quantities));

		return quantities[0];
	}


	private synchronized int lastRecordIdForItemId(String itemId, int userId)
	{
		final int ret[] = new int[1];
		LocalDB.getInstance().synchronizesUsingDatabase(true, new LatestAcquirementIdQuery(this, userId, itemId, ret));
		return ret[0];
	}

	/**
	 * Handed to ItemOwnershipForwarder by startSynchronizationWithServer. No method in this class
	 * calls it directly.
	 */
	public interface syncServerListener {
		public void onSuccess();

		public void onFailure(GarbevanError error);

		public void onException(Exception e);
	}

	/**
	 * Result of one quantity change. onMerged means the change went to the server inside another
	 * change's request.
	 */
	public interface ChangeItemQuantityListener {
		public void onSuccess(List itemOwnerships);

		public void onFailure(GarbevanError error);

		public void onMerged();
	}
}
