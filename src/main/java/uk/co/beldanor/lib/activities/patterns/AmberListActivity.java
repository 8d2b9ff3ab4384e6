package uk.co.beldanor.lib.activities.patterns;

import android.widget.ListView;

/**
 * An {@link AmberActivity} whose layout holds a list with the id android.R.id.list.
 */
public abstract class AmberListActivity extends AmberActivity {

    public ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }
}
