// Stand-in for LuckRecyclerView's LucklyRecyclerView (not served): a RecyclerView with pull-to-refresh, load-more, item clicks and an empty view.
package com.mrgao.luckrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list: a header line shown while refreshing, the RecyclerView, and a footer line for
 * "loading" or the no-more text. Dragging down by PULL_DP while the list is at its top starts a
 * refresh; reaching the last item starts a load-more. Item positions are adapter (data) positions.
 */
public class LucklyRecyclerView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private static final int PULL_DP = 60;

    private final RecyclerView recyclerView;
    private final TextView header;
    private final TextView footer;
    private View emptyView;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnItemClickListener itemClickListener;
    private boolean refreshEnabled = true;
    private boolean loading;
    private boolean noMore;
    private int loadMoreCount = -1;
    private int duration;
    private long refreshStart;
    private float downY = -1;

    public LucklyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        header = line(context, "正在刷新...");
        recyclerView = new RecyclerView(context);
        footer = line(context, "正在加载...");
        column.addView(header);
        column.addView(recyclerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        column.addView(footer);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                RecyclerView.Adapter<?> adapter = rv.getAdapter();
                int count = adapter == null ? 0 : adapter.getItemCount();
                // A layout pass fires this with dy 0: it asks again only once new rows have come.
                if (count > 0 && !rv.canScrollVertically(1) && loadMoreListener != null && !loading && !noMore
                        && (dy > 0 || count != loadMoreCount)) {
                    loadMoreCount = count;
                    loadMoreListener.onLoadMore();
                }
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull final View view) {
                if (view.hasOnClickListeners()) return; // the adapter handles taps on the row itself
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = recyclerView.getChildAdapterPosition(v);
                        if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = recyclerView.getChildAdapterPosition(v);
                        if (itemClickListener == null || position == RecyclerView.NO_POSITION) return false;
                        itemClickListener.onItemLongClick(v, position);
                        return true;
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    private static TextView line(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = recyclerView.canScrollVertically(-1) ? -1 : ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float pull = PULL_DP * getResources().getDisplayMetrics().density;
                if (downY >= 0 && ev.getY() - downY >= pull && refreshEnabled && refreshListener != null
                        && header.getVisibility() != VISIBLE) {
                    header.setVisibility(VISIBLE);
                    refreshStart = System.currentTimeMillis();
                    noMore = false;
                    loadMoreCount = -1;
                    footer.setVisibility(GONE);
                    refreshListener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                noMore = false;
                showEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                noMore = false;
                showEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                showEmptyView();
            }
        });
    }

    private void showEmptyView() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (emptyView != null && adapter != null) {
            emptyView.setVisibility(adapter.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Inflates the layout over the list, hidden until the adapter's data changes to no rows. */
    public void setEmptyView(int layoutRes) {
        if (emptyView != null) removeView(emptyView);
        emptyView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        emptyView.setVisibility(GONE);
        addView(emptyView);
    }

    public View getEmptyView() {
        return emptyView;
    }

    /** Draws a line of the given colour and height (px) below each row of a vertical list. */
    public void addLinearDivider(int orientation, final int color, final int height) {
        if (orientation != LinearLayoutManager.VERTICAL) return;
        final Paint paint = new Paint();
        paint.setColor(color);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull android.graphics.Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(0, 0, 0, height);
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    c.drawRect(parent.getPaddingLeft(), child.getBottom(),
                            parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
                }
            }
        });
    }

    /** The shortest time (ms) the refresh header stays up once a refresh has started. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLoading() {
        loading = true;
        footer.setText("正在加载...");
        footer.setVisibility(VISIBLE);
    }

    public void setLoadingComplete() {
        loading = false;
        noMore = false;
        footer.setVisibility(GONE);
    }

    /** Shows the text in the footer and asks for no more pages until rows come or the next refresh. */
    public void setLoadingNoMore(String text) {
        loading = false;
        noMore = true;
        footer.setText(text);
        footer.setVisibility(VISIBLE);
    }

    public void setLoadingTextColor(int color) {
        footer.setTextColor(color);
    }

    public void setRefreshComplete() {
        long left = refreshStart + duration - System.currentTimeMillis();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                header.setVisibility(GONE);
            }
        }, Math.max(0, left));
    }

    public void setNoRefreshEnable() {
        refreshEnabled = false;
    }
}
