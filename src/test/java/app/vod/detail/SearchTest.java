package app.vod.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.utils.HostUtil;
import com.models.vod.newvod.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import testsupport.TvTest;

@Config(qualifiers = "zh-rCN-w1280dp-h720dp-land-mdpi")
public class SearchTest extends TvTest {
    private static final String API = "http://api.tvbackend.example/api/YOUR_APP_ID";

    @Test
    public void explore() {
        SearchFragment f = openSearch();
        assertTrue(waitFor(() -> f.movieAdapter.getItemCount() > 0));
        System.out.println("TEXT " + f.inputText.getText() + " | " + f.pageText.getText());
        System.out.println("LISTS " + listParams());
        System.out.println("KEYS " + f.keyAdapter.getItemCount() + " span " + f.gridLayoutManager.getSpanCount());
        System.out.println("FOCUS " + f.getActivity().getCurrentFocus());
    }

    private SearchFragment openSearch() {
        loginForTest();
        HostUtil.Ins().addApiHost(API);
        networkUp();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        VodMainFragment main = act.mainKindFragment;
        assertTrue(waitFor(() -> main.contentAdapter != null && main.contentAdapter.getItemCount() > 0));
        StubServer.clearRequests();
        main.showMainMenu();
        main.mainMenuWindow.searchV.performClick();
        idle();
        Fragment f = act.getSupportFragmentManager().findFragmentById(com.global.video.notime.R.id.main_fragment_container);
        assertTrue(f instanceof SearchFragment);
        return (SearchFragment) f;
    }

    /** The params of every get=list request, oldest first. */
    private static List<JsonObject> listParams() {
        List<JsonObject> out = new ArrayList<>();
        for (StubServer.Req r : StubServer.requests()) {
            if (!r.method().equals("POST") || !r.body().startsWith("{")) continue;
            JsonObject p = JsonParser.parseString(r.body()).getAsJsonObject().getAsJsonObject("params");
            if (p != null && p.has("get") && p.get("get").getAsString().equals("list")) out.add(p);
        }
        return out;
    }
}
