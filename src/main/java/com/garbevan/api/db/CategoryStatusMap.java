/*
 * Builds a map that links each name in DataSyncThread.categories to false, sized to the category
 * count; SyncCompletionChecker later reads its values.
 */
package com.garbevan.api.db;

import java.util.HashMap;

final class CategoryStatusMap extends HashMap {
    final private DataSyncThread syncThread;
    CategoryStatusMap(DataSyncThread dataSyncThread, int categoryCount) {
        super(categoryCount);
        this.syncThread = dataSyncThread;
        mapCategories();
    }
    
    /**
     * Every category starts as false, and a repeated name would overwrite the same key rather than
     * add an entry.
     */
    private void mapCategories() {
        for (String category : DataSyncThread.categories) {
            this.put(category, false);
        }
    }
}
