package uk.co.beldanor.lib.activities.tasks;

import org.json.JSONObject;

/**
 * Lets a screen follow a background task: told before the request starts and given the server's
 * reply (null when none came) when it ends.
 */
public interface OnTaskExecutionListener {

    void onTaskPreExecute();

    void onTaskPostExecute(JSONObject result);
}
