/*
 * Shows a paged news list, ten posts per request, and opens a post's detail fragment when it is
 * tapped. initData fills the request params for page 1 and builds the repository around the same
 * params map. initView attaches the adapter and scroll listener and sends the first request, so
 * initData must already have run. Scrolling to the second-to-last row appends a null row as a
 * progress placeholder, refills the params, and requests after 500 ms. Each success advances the
 * page and replaces the placeholder with the new posts; an empty page adds a blank end row and
 * stops further loading.
 */
package vlive.itap.gui;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vlive.itap.R;
import vlive.itap.VGameSDK;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.listener.OnRecycleItemClickListener;
import vlive.itap.domain.repository.ListNewsRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.ListNewsWrapper;
import vlive.itap.domain.response.PostInfo;
import vlive.itap.gui.adapter.NewsAdapter;
import vlive.itap.gui.core.BaseFragment;
import vlive.itap.utils.Logger;
import vlive.itap.utils.NavConstant;

public class FragmentListNews extends BaseFragment implements Listener<BaseResponse<ListNewsWrapper>> {

    ListNewsRepository repository;
    /**
     * Page size sent as "size" with every request.
     */
    private final int totalItem = 10;
    /**
     * Starts at 1 and rises only in onSuccess, so a failed page is requested again with the same
     * number.
     */
    private int currentPage = 1;
    /**
     * Blocks further page requests from scroll events while one is pending. It is cleared on a
     * non-empty success or on any failure.
     */
    boolean isLoading = false;
    /**
     * Set once a page comes back empty. After that, neither scrolling nor loadMoreNews asks for
     * more.
     */
    boolean eof = false;
    private final HashMap<String, Object> params = new HashMap<>();
    private List<PostInfo> newsList;
    private RecyclerView rvNews;
    private NewsAdapter newsAdapter;

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_list_news, container, false);
    }

    @Override
    protected void initView() {
        rvNews = contentView.findViewById(R.id.rv_news);
        initAdapter();
        initScrollListener();
    }

    private void initAdapter() {
        newsAdapter = new NewsAdapter(newsList, getContext(), new OnRecycleItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes newsList directly, which also holds the null placeholder and
                // the blank end row.
                PostInfo news = newsList.get(position);
                if (fragmentNavigation != null) {
                    FragmentDetailNews fragmentDetailNews = new FragmentDetailNews(news);
                    fragmentNavigation.addFragment(R.id.hostContainer, fragmentDetailNews, NavConstant.FRAGMENT_TAG_DETAIL_NEWS, NavConstant.FRAGMENT_TAG_DETAIL_NEWS);
                }
            }
        });
        rvNews.setAdapter(newsAdapter);
        rvNews.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    @Override
    protected void initData() {
        newsList = new ArrayList<>();
        repository = new ListNewsRepository(params);
        // The same map instance was handed to the repository above and is refilled before each
        // request.
        params.clear();
        params.put("appPackage", VGameSDK.getInstance().getAppInfo().packageId);
        params.put("page", String.valueOf(currentPage));
        params.put("size", String.valueOf(totalItem));

    }

    private void initScrollListener() {
        rvNews.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading && !eof) {
                    // Fires only when the last fully visible row is exactly the second-to-last
                    // item. For example, with 10 rows it fires when row 8 is the last fully
                    // visible. While the list is empty, size minus 2 is -2, so no load starts.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == newsList.size() - 2) {
                        //bottom of list!
                        loadMoreNews();
                        // Both lines run on the main thread and the request is delayed, so the
                        // flag is already set when any response arrives.
                        isLoading = true;
                    }
                }
            }
        });
        // Sends the first page using the params that initData filled.
        repository.execute(this, ListNewsWrapper.class);
    }

    private void loadMoreNews() {
        if (eof) return;
        //add loading progress
        newsList.add(null);
        // The insert notification is posted because this runs inside onScrolled, and RecyclerView
        // does not allow adapter changes during a scroll callback.
        rvNews.post(new Runnable() {
            @Override
            public void run() {
                newsAdapter.notifyItemInserted(newsList.size() - 1);
            }
        });

        //update params then call repository... give data at response to onSuccess
        params.clear();
        params.put("appPackage", VGameSDK.getInstance().getAppInfo().packageId);
        params.put("page", String.valueOf(currentPage));
        params.put("size", String.valueOf(totalItem));
        // The request waits 500 ms, giving the placeholder row time to appear first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                repository.execute(FragmentListNews.this, ListNewsWrapper.class);
            }
        }, 500);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onSuccess(BaseResponse<ListNewsWrapper> data) {
        // The page advances before the list changes, so the next loadMoreNews asks for the
        // following page.
        currentPage++;
        // This drops the last row, which is the placeholder after a scroll load. For example, 10
        // posts plus the placeholder make 11 rows; row 10 is removed and scrollPosition becomes
        // 10. On the first page the list is empty and nothing is removed.
        if (newsList.size() > 0) {
            newsList.remove(newsList.size() - 1);
        }
        int scrollPosition = newsList.size();
        newsAdapter.notifyItemRemoved(scrollPosition);

        // An empty page means no more posts. A blank PostInfo is added as the end row, and
        // isLoading stays true.
        if (data.getData().getPosts().isEmpty()) {
            newsList.add(new PostInfo());
            newsAdapter.notifyItemInserted(newsList.size() - 1);
            eof = true;
        } else {
            newsList.addAll(data.getData().getPosts());
            newsAdapter.notifyDataSetChanged();
            isLoading = false;
            Logger.d("Tag", data.getData().getTotalSize() + "");
        }

    }

    @Override
    public void onFailure(int resultCode, Throwable t) {
        // A failed page drops its progress row and lets the next scroll ask for it again.
        if (!newsList.isEmpty() && newsList.get(newsList.size() - 1) == null) {
            newsList.remove(newsList.size() - 1);
            newsAdapter.notifyItemRemoved(newsList.size());
        }
        isLoading = false;
        onBaseFailure(resultCode, t, null);
    }
}
