/*
 * Tests paging in the dashboard's news list: pages load as the list scrolls, an item with no title
 * ends the paging, a post opens in a detail screen, and a failed page shows an error without
 * stopping later paging.
 */
package vlive.itap;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;

import vlive.itap.gui.FragmentDetailNews;
import vlive.itap.gui.HostActivity;
import vlive.itap.gui.adapter.NewsAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends SdkTestCase {

    /**
     * Opens the news list from a loaded profile and waits for the first page of ten items.
     */
    private RecyclerView openNews(HostActivity host, String name) {
        awaitProfile(host, name);
        tap(host.findViewById(R.id.layout_news));
        await("the news list", () -> host.findViewById(R.id.rv_news) != null);
        RecyclerView list = host.findViewById(R.id.rv_news);
        await("the first page", () -> list.getAdapter().getItemCount() == 10);
        return list;
    }

    @Test
    public void newsListPagesToItsEndAndOpensAPost() {
        storeLogin("news_reader", "secret-1");
        HostActivity host = openDashboard();
        RecyclerView list = openNews(host, "news_reader");
        NewsAdapter adapter = (NewsAdapter) list.getAdapter();

        list.scrollToPosition(8);
        shadowOf(host.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The second page brings the count to 12, and the non-null check waits out any null entry
        // still at the end of the list.
        await("the second page", () -> adapter.getItemCount() == 12 && adapter.mItemList.get(11) != null);
        list.scrollToPosition(10);
        shadowOf(host.getMainLooper()).idleFor(Duration.ofMillis(500));
        await("the end of the list", () -> adapter.getItemCount() == 13 && adapter.mItemList.get(12) != null);
        // The 13th entry has no title and marks the end: scrolling to it loads nothing more, so
        // the count stays at 13.
        assertNull(adapter.mItemList.get(12).getTitle());
        list.scrollToPosition(12);
        shadowOf(host.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(13, adapter.getItemCount());

        list.scrollToPosition(0);
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        await("the post", () -> host.getCurrentFragment() instanceof FragmentDetailNews
                && "Tin số 1".equals(text(host.getCurrentFragment().getView(), R.id.tv_news_title)));
        assertEquals("02/11/2026", text(host.getCurrentFragment().getView(), R.id.tv_news_date));
        // Recreating the activity with the post open must complete without throwing; nothing else
        // is asserted after it.
        host.recreate();
        idle();
    }

    @Test
    public void failedPageShowsTheErrorAndPagingGoesOn() throws Exception {
        storeLogin("offline_reader", "secret-1");
        HostActivity host = openDashboard();
        RecyclerView list = openNews(host, "offline_reader");
        NewsAdapter adapter = (NewsAdapter) list.getAdapter();

        // Nothing answers at this address, so the next page fails.
        pointApiAt("http://127.0.0.1:1/");
        list.scrollToPosition(8);
        shadowOf(host.getMainLooper()).idleFor(Duration.ofMillis(500));
        awaitMessage(host);
        // The failed page adds nothing, so the first ten items remain.
        assertEquals(10, adapter.getItemCount());
        confirm(host);

        pointApiAt(server.baseUrl());
        // Scrolling back to the top and down again asks for the second page anew once the server
        // is reachable.
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(8);
        shadowOf(host.getMainLooper()).idleFor(Duration.ofMillis(500));
        await("the second page", () -> adapter.getItemCount() == 12 && adapter.mItemList.get(11) != null);
    }
}
