/*
 * Shows a list of TempNotification items in which some items are date headers and the rest are
 * notification rows, and updates it through ListAdapter using the DiffUtil callback at the end.
 * Each item's isHeader flag picks view type 1 (header) or 2 (row), and the KmStickyListener
 * methods use the same flag to find the header above any position and write its date into the
 * pinned header view. Rows sit inside swipe layouts whose lock and open state is held by one
 * ViewBinderHelper keyed by the row's position. Taps on row actions go to the UserOnClickEvent
 * callbacks, and taps on the like icon go to the optional Click listener.
 */
package com.sybelio.views.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.sybelio.R;
import com.sybelio.utility.Session;
import com.sybelio.views.GlideApp;
import com.sybelio.views.enum_p.FriendStatus;
import com.sybelio.views.model.TempNotification;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kodmap.library.kmrecyclerviewstickyheader.KmStickyListener;
import com.utils.swipelayout.SwipeRevealLayout;
import com.utils.swipelayout.ViewBinderHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import listners.Click;

public class NotificationRecyclerAdapter extends ListAdapter<TempNotification, RecyclerView.ViewHolder> implements KmStickyListener {
    private UserOnClickEvent userOnClickEvent;
    private Context context;
    /**
     * May be null; it is only used by the like icon, which checks for null before calling it.
     */
    private Click click;

    public NotificationRecyclerAdapter(Context context, UserOnClickEvent userOnClickEvent,Click click) {
        super(TempNotificationDiffUtilCallback);
        this.context = context;
        this.userOnClickEvent = userOnClickEvent;
        this.click=click;
    }

    /**
     * Shared by every row holder, which is why swipe state is keyed by position rather than stored
     * in the holder itself.
     */
    private ViewBinderHelper binderHelper = new ViewBinderHelper();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // 1 is the value getItemViewType returns for header items, and any other value inflates a
        // notification row.
        if (viewType == 1) {
            // this is header
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.meet_header_row, parent, false);
            return new HeaderViewHolder(layout);
        } else {
            // this is data
            View postLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
            return new PostViewHolder(postLayout);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position).isHeader()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The view type is checked again before casting, so the holder's class always matches the
        // one onCreateViewHolder built for this type. Rows receive the adapter position, which
        // becomes their swipe key and the position reported on like taps.
        if (getItemViewType(position) == 1) {
            ((HeaderViewHolder) holder).bind(getItem(position));
        } else {
            ((PostViewHolder) holder).bind(getItem(position), holder.getAdapterPosition());
        }
    }

    @Override
    public Integer getHeaderPositionForItem(Integer itemPosition) {
        // Walks up from itemPosition to the nearest header at or above it, stopping before
        // position 0, so 0 is the default result whether or not it is a header. With headers at 0
        // and 4, item 6 checks 6, 5 and 4 and returns 4, while item 3 checks 3, 2 and 1 and
        // returns 0.
        Integer headerPosition = 0;
        while (itemPosition > 0) {
            if (isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        }
        return headerPosition;
    }

    @Override
    public Integer getHeaderLayout(Integer headerPosition) {
        return R.layout.meet_header_row;
    }

    @Override
    public void bindHeaderData(View header, Integer headerPosition) {
        // Converts the header item's dd/MM/yyyy date into dd MMM yyyy, with the month name in the
        // default locale.
        TextView textView = header.findViewById(com.beerbuddyup.R.id.header_id);


        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        // Any Exception is caught here, including a null date, and the text view then keeps
        // whatever it last showed.
        try {
            Date date = inputFormat.parse(getItem(headerPosition).getDate());
            textView.setText(outputFormat.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public Boolean isHeader(Integer itemPosition) {
        return getItem(itemPosition).isHeader();

    }

    /**
     * Which accept or reject pair a row calls depends on its notification_type (0 or 1), and
     * otherUser is called by every row's profile image.
     */
    public interface UserOnClickEvent {
        public void onFriendRequestAccept(TempNotification friendNotifications);

        public void onFriendRequestRejected(TempNotification friendNotifications);

        public void onEventAccept(TempNotification eventNotification);

        public void onEventRejected(TempNotification eventNotification);

        public void otherUser(TempNotification tempNotification);
    }

    class PostViewHolder extends RecyclerView.ViewHolder {
        private TextView item_content;
        private TextView txt_delete;
        private TextView txt_accept;
        private ImageView img_profile,slide_img;
        private SwipeRevealLayout mNotificationLayout;
        private LinearLayout ll_like_dislike;
        private ImageView iv_like_dislike;

        PostViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            txt_delete = itemView.findViewById(com.beerbuddyup.R.id.txt_delete);
            txt_accept = itemView.findViewById(R.id.txt_accept);
            img_profile = itemView.findViewById(com.beerbuddyup.R.id.img_profile);
            slide_img=itemView.findViewById(R.id.slide_img);
            mNotificationLayout=itemView.findViewById(R.id.mNotificationLayout);
            ll_like_dislike=itemView.findViewById(R.id.ll_like_dislike);
            iv_like_dislike=itemView.findViewById(R.id.iv_like_dislike);
        }

        /**
         * Every branch below sets visibility, swipe lock and listeners for both outcomes, because
         * a recycled holder would otherwise keep the state of the item it showed before.
         */
        void bind(TempNotification tempNotification, int position) {


            item_content.setText(tempNotification.getNotification().getMessage());
            // Links this swipe layout to the position key, so open and lock state follow the
            // position and not the notification itself.
            binderHelper.bind(mNotificationLayout, String.valueOf(position));
            binderHelper.setOpenOnlyOne(true);
            // The like panel appears only for type 2 notifications whose user_id, turned into a
            // string, differs from the session user's id. The icon then shows like or dislike
            // according to getLike.
            if (tempNotification.getNotification().getNotification_type() == 2 && !String.valueOf(tempNotification.getNotification().getUser_id()).equals(Session.Companion.getInstance(context).getUserId())) {
                Log.e("Adapter,", "Visible");
                ll_like_dislike.setVisibility(View.VISIBLE);
                if (tempNotification.getNotification().getLike()) {
                    iv_like_dislike.setImageResource(R.drawable.like);
                } else {
                    iv_like_dislike.setImageResource(R.drawable.dislike);
                }
            } else {
                Log.e("Adapter,", "Hide");
                ll_like_dislike.setVisibility(View.GONE);
            }


            // Swipe is unlocked only for friend or event requests (type 0 or 1) whose user_status
            // equals the PENDING status, ignoring case. That case also shows the animated hint
            // image, and every other case hides the hint and locks the swipe.
            if (tempNotification.getNotification().getNotification_type() == 0 || tempNotification.getNotification().getNotification_type() == 1) {
                if (tempNotification.getNotification().getUser_status().toLowerCase().equalsIgnoreCase(FriendStatus.PENDING.getStatus().toLowerCase())) {
                    slide_img.setVisibility(View.VISIBLE);
                    GlideApp.with(context)
                            .asGif()
                            .load("file:///android_asset/image.gif")
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(slide_img);
                    binderHelper.unlockSwipe(String.valueOf(position));
                    // Hides the hint while the row is swiped open and shows it again once the row
                    // closes.
                    mNotificationLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                        @Override
                        public void onClosed(SwipeRevealLayout view) {
                            slide_img.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onOpened(SwipeRevealLayout view) {
                            slide_img.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        public void onSlide(SwipeRevealLayout view, float slideOffset) {

                        }
                    });
                }
                else
                {
                    slide_img.setVisibility(View.INVISIBLE);
                    binderHelper.lockSwipe(String.valueOf(position));
                }
            }
            else
            {
                slide_img.setVisibility(View.INVISIBLE);
                binderHelper.lockSwipe(String.valueOf(position));

            }
            //Check notification_type 0 = friend request, 1 = event request, 2 = like unlike,


            if (tempNotification.getNotification().getNotification_type() == 0)
            {
                // Friend requests send delete to onFriendRequestRejected and accept to
                // onFriendRequestAccept.
                txt_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userOnClickEvent.onFriendRequestRejected(tempNotification);
                    }
                });
                txt_accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userOnClickEvent.onFriendRequestAccept(tempNotification);
                    }
                });
            }
            else if (tempNotification.getNotification().getNotification_type() == 1) {
                // Event requests route the same two buttons to the event callbacks instead.
                txt_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userOnClickEvent.onEventRejected(tempNotification);
                    }
                });
                txt_accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userOnClickEvent.onEventAccept(tempNotification);
                    }
                });

            } else {

                // Clearing the listeners stops a recycled holder from firing the callbacks of its
                // previous request row.
                txt_delete.setOnClickListener(null);
                txt_accept.setOnClickListener(null);
            }


            // An empty or null profile URL skips Glide and sets the placeholder drawable straight
            // away. Otherwise the image is loaded with a circle crop, showing the placeholder
            // until it arrives.
            if (!TextUtils.isEmpty(tempNotification.getNotification().getUser_profile())) {

                GlideApp.with(context).load(tempNotification.getNotification().getUser_profile()).circleCrop()
                        .placeholder(R.drawable.profile_waste_icon)
                        .into(img_profile);
            } else {
                img_profile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_waste_icon));
            }
            img_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    userOnClickEvent.otherUser(tempNotification);
                }
            });

            // Fires in both the like and the dislike state, passing the bound position, the item
            // and the fixed tag "like".
            iv_like_dislike.setOnClickListener(v->{
                if (click!=null)
                {
                    click.onclick(position,tempNotification,"like");
                }
            });

        }

    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView header_id;

        HeaderViewHolder(View itemView) {
            super(itemView);
            header_id = itemView.findViewById(com.beerbuddyup.R.id.header_id);
        }

        /**
         * Does the same date conversion as bindHeaderData, but catches only ParseException.
         */
        void bind(TempNotification tempNotification) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            try {
                Date date = inputFormat.parse(tempNotification.getDate());
                header_id.setText(outputFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Tells ListAdapter which old and new items match, so that only changed rows are rebound.
     */
    private static final DiffUtil.ItemCallback<TempNotification> TempNotificationDiffUtilCallback =
            new DiffUtil.ItemCallback<TempNotification>() {
                @Override
                public boolean areItemsTheSame(TempNotification oldItem, TempNotification newItem) {
                    // A header is the header of the same date, a row the notification with the
                    // same notification_id.
                    return oldItem.isHeader() == newItem.isHeader() && (oldItem.isHeader()
                            ? Objects.equals(oldItem.getDate(), newItem.getDate())
                            : Objects.equals(oldItem.getNotification().getNotification_id(), newItem.getNotification().getNotification_id()));
                }

                @Override
                public boolean areContentsTheSame(TempNotification oldItem, TempNotification newItem) {
                    // Contents are compared with TempNotification.equals, so a matched item is
                    // rebound only when that method reports a difference.
                    return oldItem.equals(newItem);
                }
            };
}
