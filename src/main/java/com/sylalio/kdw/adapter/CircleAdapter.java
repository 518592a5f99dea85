/*
 * Renders a feed of circle posts as list rows, each with a portrait, name, company, time, text,
 * badges, a category label, like and reply counts, a line of likers' names, a nested comment list
 * and an image grid. createView inflates a row, caches its child views in an ItemViewHolder on the
 * view's tag and attaches one shared click listener, and bindView then fills that holder from a
 * CircleItem. Clicks are forwarded to an ItemActionCallback. Like, delete and comment-reply clicks
 * are dropped while the same id is still in its pending set, until the owner calls the matching
 * reset method or clearStates.
 */
package com.sylalio.kdw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.SelectImagePagerActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.CircleItem;
import com.sylalio.kdw.bean.CircleItemComment;
import com.sylalio.kdw.bean.CircleItemLikeName;
import com.sylalio.kdw.component.glide.transform.RoundedTransformation;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.EllipsisImageSpan;
import com.sylalio.kdw.view.MyGridView;
import com.sylalio.kdw.view.MyListView;
import com.sylalio.kdw.view.touchspan.ClickableTouchSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Also acts as the click listener for every nested CommentListAdapter it creates, so comment taps
 * pass through the same duplicate check as likes and deletes.
 */
public class CircleAdapter extends BaseListAdapter<CircleItem> implements CommentListAdapter.CommentClickListener {

    /**
     * Per-row cache of child views; item and position are overwritten on every bind, so click
     * handlers always see the row's current data rather than what it held when created.
     */
    private static class ItemViewHolder {

        CircleItem item;

        int position;

        LinearLayout topLine;
        ImageView headView;

        TextView createTimeView;
        TextView realNameView;
        TextView companyNameView;

        TextView commentView;

        CheckBox likeBox;
        TextView likeNamesView;

        TextView typeView;
        MyGridView imageGrid;
        MyListView replyList;

        TextView replyCountView;
        TextView deleteView;

        TextView topBadge;
        TextView verifyBadge;
        ImageView shareView;
    }

    /**
     * Receives row actions from ItemActionListener and onCommentClick; for like, delete and
     * comment reply, the owner must call the matching reset method when done, or later clicks on
     * that id stay ignored.
     */
    public interface ItemActionCallback {

        void onShareClick(int circleId, String realName, String coment);

        void onDeleteClick(CircleAdapter adapter, CircleItem item);

        void onReplyClick(CircleAdapter adapter, CircleItem item, View view, int position);

        void onLikeClick(CircleAdapter adapter, CircleItem item, boolean checked);

        void onCommentReply(CommentListAdapter adapter, CircleItemComment comment);

        void onTypeClick(int type, int subClass);
    }

    /**
     * One animation instance, loaded once and started on whichever like box was tapped.
     */
    private Animation likeAnimation;
    /**
     * Bounds are set once in the constructor to the intrinsic size before the icon is used inside
     * the likers' text span.
     */
    private Drawable assistorIcon;

    /**
     * Labels for subclass codes, looked up by setTextFromOptionsByCode when binding the category
     * view.
     */
    private String[] childTypes;

    /**
     * Only consulted in createView, so it must be set before rows are created to affect them.
     */
    private boolean readOnly;

    private RoundedTransformation roundTransform;

    // Ids with an action already in progress, so repeated clicks are ignored until reset
    private Set<Integer> likedIds = Collections.synchronizedSet(new HashSet<Integer>());
    private Set<Integer> deletedIds = Collections.synchronizedSet(new HashSet<Integer>());
    private Set<Integer> commentIds = Collections.synchronizedSet(new HashSet<Integer>());

    private ItemActionCallback listener;

    public CircleAdapter(Context context, List<CircleItem> items) {
        super(context, items);

        childTypes = context.getResources().getStringArray(R.array.circle_child_type);

        likeAnimation = AnimationUtils.loadAnimation(context, R.anim.like_scale);

        assistorIcon = ContextCompat.getDrawable(context, R.drawable.assistor);
        assistorIcon.setBounds(0, 0, assistorIcon.getIntrinsicWidth(), assistorIcon.getIntrinsicHeight());

        roundTransform = new RoundedTransformation(context,
                context.getResources().getDimensionPixelSize(R.dimen.head_round_radius), 0);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the post's circle id rather than its position.
        return getItem(position).getCircleId();
    }

    @Override
    protected View createView(final Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_circle_item, parent, false);

        ItemViewHolder holder = new ItemViewHolder();
        holder.headView = findViewById(view, R.id.head);
        holder.topLine = findViewById(view, R.id.line_top);
        holder.createTimeView = findViewById(view, R.id.create_time);
        holder.realNameView = findViewById(view, R.id.real_name);
        holder.companyNameView = findViewById(view, R.id.company_name);
        holder.commentView = findViewById(view, R.id.comment);
        holder.likeBox = findViewById(view, R.id.like);
        holder.likeNamesView = findViewById(view, R.id.like_names);
        holder.imageGrid = findViewById(view, R.id.images);
        holder.replyList = findViewById(view, R.id.reply);
        holder.replyCountView = findViewById(view, R.id.reply_count);
        holder.deleteView = findViewById(view, R.id.delete);
        holder.verifyBadge = findViewById(view, R.id.is_verify);
        holder.topBadge = findViewById(view, R.id.is_top);
        holder.shareView = findViewById(view, R.id.share_friend);
        holder.typeView = findViewById(view, R.id.type);

        // Each row's grid gets its own initially empty picture adapter, which bindPictures refills
        // on every bind.
        holder.imageGrid.setAdapter(new PictureGridAdapter(
                context, new ArrayList<String>()));
        holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the image pager at the tapped index, passing the full URL list of this
                // grid's adapter so the pager can page through all of the post's images.
                Intent intent = new Intent(context, SelectImagePagerActivity.class);
                intent.putExtra("image_index", position);
                intent.putExtra("image_urls",
                        (ArrayList<String>) ((PictureGridAdapter) parent.getAdapter()).getItems());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        // The listener holds the row view, not an item, and reads the holder at click time, so it
        // stays correct when the row is rebound to another post.
        ItemActionListener clickListener = new ItemActionListener(view);
        // In read-only mode the header line gets no listener, so tapping it does not open the
        // author's card.
        if (!getReadOnly()) {
            holder.topLine.setOnClickListener(clickListener);
        }
        holder.replyCountView.setOnClickListener(clickListener);
        holder.deleteView.setOnClickListener(clickListener);
        holder.likeBox.setOnClickListener(clickListener);
        holder.shareView.setOnClickListener(clickListener);
        holder.typeView.setOnClickListener(clickListener);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position, CircleItem item) {
        // The holder was attached to the view's tag in createView.
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        holder.item = item;
        holder.position = position;
        holder.realNameView.setText(item.getRealName());
        holder.createTimeView.setText(CommonUtils.formatRelativeTime(item.getCreateTime()));
        holder.companyNameView.setText(item.getCompanyName());

        holder.commentView.setText(item.getComment());

        // Only the value 1 shows a badge; any other value hides it.
        holder.topBadge.setVisibility(item.getIsTop() == 1 ? View.VISIBLE : View.GONE);
        holder.verifyBadge.setVisibility(item.getVerifyStatus() == 1 ? View.VISIBLE : View.GONE);

        // The category label is hidden when the lookup leaves the view's text empty, e.g. for a
        // code with no matching option.
        CommonUtils.setTextFromOptionsByCode(item.getSubclassType(), holder.typeView, childTypes);
        holder.typeView.setVisibility(holder.typeView.getText().toString().isEmpty() ?
                View.GONE : View.VISIBLE);

        if (TextUtils.isEmpty(item.getComment())) {
            holder.commentView.setVisibility(View.GONE);
        } else {
            holder.commentView.setVisibility(View.VISIBLE);
        }

        // The reply count is the size of the comment list carried on the item, not a separate
        // counter.
        holder.likeBox.setText("" + item.getLikeCount());
        holder.replyCountView.setText("" + item.getCommentList().size());

        com.bumptech.glide.Glide.with(getContext())
                .load(item.getPortraitUrl())
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{roundTransform})
                .placeholder(R.drawable.head_default)
                .into(holder.headView);
        // The delete action is shown only when the logged-in user's mobile number equals the
        // post's mobile number.
        holder.deleteView.setVisibility(ApplicationController.getLoginUser().getUserMoblie()
                .equals(item.getMobile()) ? View.VISIBLE : View.GONE);

        holder.likeBox.setChecked(item.getLiked() == 1 ? true : false);
        // Records which position this view was last bound to, checked at the end of bindLikeNames.
        holder.likeNamesView.setTag(position);

        // A fresh comment adapter is created on each bind, with this adapter as its listener so
        // reply taps go through the commentIds check.
        CommentListAdapter commentAdapter = new CommentListAdapter(getContext(), item.getCommentList());
        commentAdapter.setListener(this);
        holder.replyList.setAdapter(commentAdapter);

        bindLikeNames(holder.likeNamesView, item.getLikeNames(), position);
        bindPictures(holder.imageGrid, item.getPicUrl());
    }

    /**
     * Builds the likers' line as the icon followed by names joined by a full-width comma, each
     * name clickable through to that user's card; hides the view when nobody liked the post. With
     * likers "A" and "B" the text is icon, space, "A", "，", "B", with spans over "A" and "B".
     */
    private void bindLikeNames(final TextView view, final ArrayList<CircleItemLikeName> items, final int position) {
        // The first character is a placeholder covered by the icon span; the following space
        // separates the icon from the first name.
        SpannableStringBuilder builder = new SpannableStringBuilder(" ");
        builder.setSpan(new EllipsisImageSpan(assistorIcon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ");

        if (items.size() > 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (i != 0) {
                builder.append("，");
            }

            int start = builder.length();
            final CircleItemLikeName likeName = items.get(i);

            // An empty name becomes a single space, written back to the item, because a
            // SPAN_EXCLUSIVE_EXCLUSIVE span over zero characters is rejected by Android.
            if (TextUtils.isEmpty(likeName.getLikeUserName())) {
                likeName.setLikeUserName(" ");
            }
            builder.append(likeName.getLikeUserName());

            // The span covers only this name, from start to the current end, so the separators are
            // not clickable.
            builder.setSpan(new ClickableTouchSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getContext(), BusinessCardActivity.class);
                    intent.putExtra("userId", likeName.getLikeUserId());
                    getContext().startActivity(intent);
                }
            }, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Only set the text if the view has not been rebound to another position meanwhile
        if (position == (Integer) view.getTag()) {
            view.setText(builder);
        }
    }

    /**
     * Fills the row's grid from a comma-separated URL string, or empties and hides it when the
     * string is empty.
     */
    private void bindPictures(GridView view, String url) {
        PictureGridAdapter adapter = (PictureGridAdapter) view.getAdapter();
        if (TextUtils.isEmpty(url)) {
            adapter.clearAll();
            view.setVisibility(View.GONE);
        } else {
            // "a,b,c" yields three URLs; String.split drops trailing empty pieces, so "a,b,"
            // yields two.
            ArrayList<String> urls = new ArrayList<String>(Arrays.asList(url.split(",")));
            adapter.clearAll();
            adapter.addAll(urls);
            view.setVisibility(View.VISIBLE);
        }
        // Runs in both branches so the grid redraws after being cleared or refilled.
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by the owner once a like request finishes, letting the next like tap on this post
     * through.
     */
    public void resetLiked(CircleItem item) {
        likedIds.remove(item.getCircleId());
    }

    public void resetDeleted(CircleItem item) {
        deletedIds.remove(item.getCircleId());
    }

    public void resetCommented(CircleItemComment item) {
        commentIds.remove(item.getCommentId());
    }

    /**
     * Drops every pending id at once, e.g. when the whole feed is reloaded.
     */
    public void clearStates() {
        likedIds.clear();
        deletedIds.clear();
        commentIds.clear();
    }

    @Override
    public void onCommentClick(CommentListAdapter adapter, CircleItemComment item) {
        // Set.add returns false when the comment id is already pending, so repeated taps before
        // resetCommented are ignored.
        if (listener == null || !commentIds.add(item.getCommentId())) {
            return;
        }
        listener.onCommentReply(adapter, item);
    }

    public void setListener(ItemActionCallback listener) {
        this.listener = listener;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Single click handler per row, dispatching on the id of the tapped child view.
     */
    private class ItemActionListener implements View.OnClickListener {

        private View itemView;

        public ItemActionListener(View itemView) {
            this.itemView = itemView;
        }

        @Override
        public void onClick(View view) {
            // The holder is fetched at click time so it reflects the row's latest bind.
            final ItemViewHolder holder = (ItemViewHolder) itemView.getTag();

            switch (view.getId()) {
                case R.id.like: {
                    if (listener == null) {
                        return;
                    }

                    // A CheckBox toggles itself before its click listener runs, so isChecked is
                    // already the state the user asked for.
                    CheckBox likeBox = (CheckBox) view;
                    if (likedIds.add(holder.item.getCircleId())) {
                        likeBox.startAnimation(likeAnimation);
                        listener.onLikeClick(CircleAdapter.this, holder.item, likeBox.isChecked());
                    } else {
                        // While a like is pending for this post, the tap is undone by toggling the
                        // box back.
                        likeBox.setChecked(!likeBox.isChecked());
                    }
                    break;
                }
                case R.id.reply_count: {
                    if (listener != null) {
                        // Passes the whole row view and its bound position so the callback can
                        // place a reply input relative to that row.
                        listener.onReplyClick(CircleAdapter.this, holder.item, itemView, holder.position);
                    }
                    break;
                }
                case R.id.delete: {
                    // Deletion is requested at most once per post until resetDeleted or
                    // clearStates.
                    if (listener != null && deletedIds.add(holder.item.getCircleId())) {
                        listener.onDeleteClick(CircleAdapter.this, holder.item);
                    }
                    break;
                }
                case R.id.line_top: {
                    // Handled without the callback: opens the author's business card using the
                    // item's user id.
                    Intent intent = new Intent(getContext(), BusinessCardActivity.class);
                    intent.putExtra("userId", holder.item.getUserId());
                    getContext().startActivity(intent);
                    break;
                }
                case R.id.share_friend: {
                    if (listener == null) {
                        return;
                    }
                    listener.onShareClick(holder.item.getCircleId(), holder.item.getRealName(),
                            holder.item.getComment());
                    break;
                }
                case R.id.type: {
                    // Category taps do nothing for a subclass code of 0 or below.
                    if (listener != null && holder.item.getSubclassType() > 0) {
                        listener.onTypeClick(holder.item.getType(), holder.item.getSubclassType());
                    }
                    break;
                }
            }
        }
    }
}
