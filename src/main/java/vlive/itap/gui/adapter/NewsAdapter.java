/*
 * Feeds a RecyclerView from a list of PostInfo entries, where each entry's shape picks one of
 * three row types. A null entry shows a loading row, an entry with a null title shows an end row,
 * and any other entry shows a news row with title, date, bracketed category and a thumbnail loaded
 * by Glide. getItemViewType decides the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills news rows and wires their click to the listener passed in. The
 * constructor keeps the list reference in a public field, so the rows reflect whatever that list
 * holds when the adapter is queried.
 */
package vlive.itap.gui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import vlive.itap.R;
import vlive.itap.domain.listener.OnRecycleItemClickListener;
import vlive.itap.domain.response.PostInfo;
import vlive.itap.utils.Utils;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    public List<PostInfo> mItemList;
    private final OnRecycleItemClickListener onRecycleItemClickListener;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final int VIEW_TYPE_END = 2;

    public NewsAdapter(List<PostInfo> mItemList, Context mContext, OnRecycleItemClickListener onRecycleItemClickListener) {
        this.mItemList = mItemList;
        this.mContext = mContext;
        this.onRecycleItemClickListener = onRecycleItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        // Any type other than item or loading falls to the else branch, so VIEW_TYPE_END is
        // handled there.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news, parent, false);
            return new ItemViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_end, parent, false);
            return new EndViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ItemViewHolder) {
            populateItemRows((ItemViewHolder) viewHolder, position);
            // The click reads getAdapterPosition at click time instead of the bound position, so
            // the listener receives the row's current index. When no listener was given, the click
            // is only logged.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("NEWS ITEM CLICK", "true");
                    if (onRecycleItemClickListener != null) {
                        onRecycleItemClickListener.onItemClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                    }
                }
            });
        } else if (viewHolder instanceof LoadingViewHolder) {
            // Loading rows are passed on here, while end rows match neither branch and are left as
            // inflated.
            showLoadingView((LoadingViewHolder) viewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The null checks run in order: a null entry is loading, a null title marks the end, and
        // anything else is a news item. For example, [post, post, null] shows two news rows and
        // then a loading row.
        return mItemList.get(position) == null? VIEW_TYPE_LOADING : mItemList.get(position).getTitle() == null ? VIEW_TYPE_END : VIEW_TYPE_ITEM;
    }

    private void populateItemRows(ItemViewHolder holder, final int position) {
        String titleNews = mItemList.get(position).getTitle();
        String categoryName = mItemList.get(position).getCategoryName();
        holder.tv_news.setText(titleNews);
        // The creation time is formatted through Utils with a day/month/year pattern.
        holder.tv_date.setText(Utils.formatLocalDate("dd/MM/yyyy",mItemList.get(position).getCreatedAt()));
        // The category is shown in brackets, so "Sports" becomes "[Sports]".
        holder.tv_category_name.setText("[" + categoryName +"]");
        // Glide loads the thumbnail URL into the image view, using the context passed to the
        // constructor.
        Glide.with(mContext).load(mItemList.get(position).getThumbUrl()).into(holder.iv_news);
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
    }

    /**
     * Holds the four views of item_news, found once when the holder is created and reused on every
     * bind.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_news, tv_date, tv_category_name;
        ImageView iv_news;

        public ItemViewHolder(View v) {
            super(v);
            tv_news = v.findViewById(R.id.tv_news_title);
            tv_date = v.findViewById(R.id.tv_news_date);
            tv_category_name = v.findViewById(R.id.tv_category_news);
            iv_news = v.findViewById(R.id.im_news);
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
        }
    }

    private static class EndViewHolder extends RecyclerView.ViewHolder {
        public EndViewHolder(View v) {
            super(v);
        }
    }
}
