/*
 * Shows a single news post fetched by the news id of the PostInfo given to the constructor. The
 * post's thumbnail, title, publish date and HTML body fill the views. The progress bar follows the
 * request's loading callbacks, and failures go to the shared failure handling. Built with the
 * no-argument constructor, the fragment sends no request and leaves the views empty.
 */
package vlive.itap.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import vlive.itap.R;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.DetailNewsRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.DetailPostWrapper;
import vlive.itap.domain.response.PostInfo;
import vlive.itap.gui.core.BaseFragment;
import vlive.itap.utils.Utils;

public class FragmentDetailNews extends BaseFragment {
    ImageView ivthumbNews;
    TextView tvCategory;
    TextView tvTitle;
    TextView tvPublishedDate;
    WebView webView;
    ProgressBar progressBar;
    /**
     * Supplied only by the constructor and not through fragment arguments. When null,
     * loadDetailPost does nothing.
     */
    PostInfo postInfo;

    public FragmentDetailNews() {
    }

    public FragmentDetailNews(PostInfo postInfo) {
        this.postInfo = postInfo;
    }

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_detail_news, container, false);
    }

    @Override
    protected void initView() {
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar = contentView.findViewById(R.id.progressBar);
        tvCategory = contentView.findViewById(R.id.tv_category_news);
        // The category label is hidden for every post.
        tvCategory.setVisibility(View.GONE);
        tvTitle = contentView.findViewById(R.id.tv_news_title);
        tvPublishedDate = contentView.findViewById(R.id.tv_news_date);
        ivthumbNews = contentView.findViewById(R.id.im_news);
        webView = contentView.findViewById(R.id.web_view);
        // Called last, because the callbacks write into every view bound above.
        loadDetailPost();
    }

    @Override
    protected void initData() {

    }

    void loadDetailPost() {
        if (postInfo != null) {
            // The numeric id becomes a string by concatenation, and no extra params are sent.
            DetailNewsRepository repository = new DetailNewsRepository(null, postInfo.getNewsId() + "");
            repository.execute(new Listener<BaseResponse<DetailPostWrapper>>() {
                @Override
                public void showLoading() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void hideLoading() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(BaseResponse<DetailPostWrapper> data) {
                    Glide.with(getActivity()).load(data.getData().getThumbUrl()).into(ivthumbNews);
                    tvTitle.setText(data.getData().getTitle());

                    // The publish date is formatted as day/month/year, for example 05/03/2021.
                    tvPublishedDate.setText(Utils.formatLocalDate("dd/MM/yyyy", data.getData().getPublishedAt()));
                    // With a null base URL, relative links in the HTML have no base to resolve
                    // against; the content is decoded as UTF-8.
                    webView.loadDataWithBaseURL(null, data.getData().getContent(), "text/html; charset=utf-8", "UTF-8", null);

                }

                @Override
                public void onFailure(int resultCode, Throwable t) {
                    onBaseFailure(resultCode, t, null);
                }
            }, DetailPostWrapper.class);
        }
    }
}
