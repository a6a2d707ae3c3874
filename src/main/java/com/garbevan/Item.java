/*
 * Holds the data for one store item and can be built empty, copied from another Item, or converted
 * from an ItemModel. Some methods reach beyond the object: itemWithId fetches an item through
 * GarbevanController by its string id, and getMerchandises filters the shared MasterManager
 * merchandise list by this item's id. isCoin builds an ItemCategory from the category id and asks
 * whether it is a coin category. toJSONObject writes most fields out under snake_case keys.
 */
package com.garbevan;

import com.garbevan.api.manager.MasterManager;
import com.garbevan.api.networklmpl.http.models.ItemModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value object of item.
 */
public class Item implements JSONSerializable {
	/** ID number of the item */
	private int id;
	/** Item name */
	private String name;
	/** Description of the item */
	private String description;
	/** URL of image of the item icon */
	private String iconUrl;
	/** ID number of the category to which this item belong */
	private String categoryId;
	/** Maximum possession quantity of this item */
	private long maxQuantity;
	/** Purchase type of the item */
	private PurchaseType type;
	/** Screenshot-image URL */
	private String[] screenshotUrls;
	/** Version from which this item is available in the store*/
	private String minVersion;
	/** Version until this item is available in the store */
	private String maxVersion;
	
	/**
	 * Set only by the copy constructor and setVersion; the ItemModel constructor leaves it null.
	 */
	private String version;

	public Item() {}
	
	public Item(Item arg){
	    id = arg.id;
	    iconUrl = arg.iconUrl;
	    categoryId = arg.categoryId;
	    name = arg.name;
	    description = arg.description;
	    type = arg.type;
	    maxQuantity = arg.maxQuantity;
	    // The screenshot array is duplicated so the two items do not share it. The source's array
	    // must be non-null because its length is read.
	    screenshotUrls = new String[arg.screenshotUrls.length];
	    System.arraycopy(arg.screenshotUrls, 0, screenshotUrls, 0, arg.screenshotUrls.length);
	    maxVersion = arg.maxVersion;
	    minVersion = arg.minVersion;
	    version = arg.version;
	}

	public Item(ItemModel item) {
	    // A non-numeric model id makes parseInt throw NumberFormatException.
	    id = Integer.parseInt(item.getId());
	    name = item.getName();
	    description = item.getDescription();
	    iconUrl = item.getIcon_url();
	    maxQuantity =  item.getMax_quantity();
	    // Non-positive means unlimited: a model quantity of 0 or -1 becomes Long.MAX_VALUE. The
	    // type and version fields are not read from the model and stay null.
	    if ( maxQuantity <= 0 ) {
	        maxQuantity = Long.MAX_VALUE;
	    }
	    screenshotUrls = item.getScreenshot_urls();
	    categoryId = item.getCategoryId();
	}

	public static Item itemWithId ( int itemId ) {
		return GarbevanController.getInstance().getItem(String.valueOf(itemId));
	}

	public String getCategoryId() {
		return categoryId;
	}
	public String getDescription() {
		return description;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public int getItemId() {
		return id;
	}
	public long getMaxQuantity() {
		return maxQuantity;
	}
	public String getMaxVersion() {
		return maxVersion;
	}
	public List getMerchandises() {
		List merchandises = new ArrayList();
		List allMerchandises = MasterManager.getInstance().getMerchandises();
		// Keeps, in list order, each merchandise whose item id string equals this item's id, e.g.
		// "42" for id 42. With no match the list is empty. Every element must be a Merchandise or
		// the cast throws.
		for ( Object one : allMerchandises ) {
			Merchandise merchandise = (Merchandise) one;
			if ( getStringItemId().equals(merchandise.getItemId() )) {
				merchandises.add(merchandise);
			}
		}
		return merchandises;
	}
	public String getMinVersion() {
		return minVersion;
	}
	public String getName() {
		return name;
	}
	public String[] getScreenshotUrls() {
		return screenshotUrls;
	}
	
	/**
	 * Return stringified value of itemId.
	 */
	public String getStringItemId() {
	    return String.valueOf(id);
	}
	
	public PurchaseType getType() {
		return type;
	}
	public String getVersion() {
		return version;
	}
	public boolean isCoin() {
		ItemCategory category = new ItemCategory();
		category.setId(getCategoryId());
		return category.isCoinCategory();
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setItemId(int itemId) {
		this.id = itemId;
	}
	public void setMaxQuantity(long maxQuantity) {
		this.maxQuantity = maxQuantity;
	}
	public void setMaxVersion(String maxVersion) {
		this.maxVersion = maxVersion;
	}
	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setScreenshotUrls(String[] screenshotUrl) {
		this.screenshotUrls = screenshotUrl;
	}
	public void setType(PurchaseType type) {
		this.type = type;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("name", name);
			object.put("description", description);
			object.put("max_quantity", maxQuantity);
			object.put("icon_url", iconUrl);
			object.put("category_id", categoryId);
			object.put("min_version", minVersion);
			object.put("max_version", maxVersion);
			// org.json removes a key when it is put with null, so null fields, a null screenshot
			// array included, are absent from the output. Type and version are never written.
			object.put("screenshot_urls", screenshotUrls == null ? null : new JSONArray(Arrays.asList(screenshotUrls)));
		} catch (JSONException e) {
			// The exception is only printed, so the caller still gets the fields put before it.
			e.printStackTrace();
		}
		return object;
	}
}
