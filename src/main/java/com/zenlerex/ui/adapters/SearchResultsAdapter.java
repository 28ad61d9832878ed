/*
 * Lists search results, each a SearchResultPresenter that gives a title, a type icon, a post and
 * optionally a list of matching items. On every bind, the matching items are inflated as sub-rows
 * into the row's LinearLayout. Tapping the main area reports the presenter's post through
 * ClickListener.onPostClicked, and tapping a sub-row reports its Item through onItemClicked.
 * onCreateViewHolder stores the parent context that later binds use to inflate the sub-rows.
 */
package com.zenlerex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlerex.R;
import com.zenlerex.model.firebase.Item;
import com.zenlerex.model.firebase.Post;
import com.zenlerex.presenters.SearchResultPresenter;

import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ViewHolder> {
    public interface ClickListener {
        void onPostClicked(Post post);
        void onItemClicked(Item item);
    }

    private List<SearchResultPresenter> results;
    private ClickListener listener;
    /**
     * Set in onCreateViewHolder; the sub-row inflation in onBindViewHolder depends on it.
     */
    private Context context;

    public SearchResultsAdapter(List<SearchResultPresenter> results, ClickListener listener) {
        this.results = results;
        this.listener = listener;
    }

    public void setResults(List<SearchResultPresenter> results) {
        this.results = results;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.main_result_container)
        View mainResultContainer;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.type)
        ImageView type;
        @BindView(R.id.sub_results)
        LinearLayout subResults;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.search_results_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final SearchResultPresenter result = results.get(position);
        viewHolder.title.setText(result.title());
        viewHolder.type.setImageResource(result.typeImage());
        if (result.getItems() == null || result.getItems().size() <= 0) {
            viewHolder.subResults.setVisibility(View.GONE);
        }

        if (result.getItems() != null && result.getItems().size() > 0) {
            viewHolder.subResults.setVisibility(View.VISIBLE);
            // Holders are recycled, so old sub-rows are cleared first. Without this, a row bound
            // with 3 items and then rebound with 2 would show 5.
            viewHolder.subResults.removeAllViews();
            for (final Item item : result.getItems()) {
                // The container is passed as the parent so the sub-row gets LinearLayout params;
                // attach is false because addView follows.
                View view = LayoutInflater.from(context).inflate(R.layout.search_result_subitem, viewHolder.subResults, false);
                TextView subResultTitle = view.findViewById(R.id.title);
                subResultTitle.setText(item.getTitle());
                viewHolder.subResults.addView(view);
                // Each sub-row's listener captures its own final loop item, so a tap reports that
                // item and not the last one.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClicked(item);
                    }
                });
            }
        } else {
            // A recycled row that had sub-rows but now has none is hidden and emptied here.
            viewHolder.subResults.setVisibility(View.GONE);
            viewHolder.subResults.removeAllViews();
        }

        // The listener is replaced on every bind so that it always captures this position's
        // result, not the one from before recycling.
        viewHolder.mainResultContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPostClicked(result.getPost());
            }
        });
    }

    @Override
    public int getItemCount() {
        // results must not be null; a null list throws here.
        return results.size();
    }
}
