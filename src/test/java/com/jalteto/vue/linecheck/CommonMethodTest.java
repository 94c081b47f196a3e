/*
 * Checks two CommonMethod helpers under Robolectric: reading a bundled page or script by name, and
 * turning a view hierarchy into nested fastjson objects.
 */
package com.jalteto.vue.linecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CommonMethodTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void extensionFileFallsFromRawToAssets() throws IOException {
        // With the flag set, the page under localH5Android must be found; an unknown name with the
        // flag cleared must raise IOException rather than return null or an empty string.
        String page = CommonMethod.getExtensionJSFileContent(context, "localH5Android/index.html", true);
        assertTrue(page.contains("<html>"));
        assertThrows(IOException.class, () -> CommonMethod.getExtensionJSFileContent(context, "missing.js", false));
    }

    @Test
    public void viewTreeBecomesNestedJson() {
        FrameLayout root = new FrameLayout(context);
        TextView leaf = new TextView(context);
        leaf.setPadding(1, 2, 3, 4);
        root.addView(leaf);
        JSONArray views = new JSONArray();
        // allViewsToJSON fills the array the caller passes in, so the root lands as its single
        // entry and the TextView appears under the root's "children".
        CommonMethod.allViewsToJSON(root, views);

        assertEquals(1, views.size());
        JSONObject rootJson = views.getJSONObject(0);
        assertEquals(FrameLayout.class.getName(), rootJson.getString("name"));
        JSONArray children = rootJson.getJSONArray("children");
        assertEquals(1, children.size());
        // setPadding takes left, top, right, bottom, so PaddingTop must read 2; this shows each
        // child's padding is recorded under its own key.
        assertEquals(2, children.getJSONObject(0).getIntValue("PaddingTop"));
        assertEquals(TextView.class.getName(), children.getJSONObject(0).getString("name"));
    }
}
