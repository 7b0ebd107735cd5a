/*
 * Binds each message row and turns taps into callbacks: actionOf maps a tap to one MessageAction,
 * a long press always asks for DELETE, and the screen implementing OnMessageStateAction does the
 * work. The adapter never changes a message itself, so a row's unread look changes only once the
 * screen updates the shared list and refreshes. Send times are formatted against the server time
 * given through setServerTime, which is 0 until set.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.applicationclass.MessageCenter;
import com.ralsatix.dyd.util.DateUtil;

import java.util.List;

/**
 * Rows of the message centre. A tap asks the screen to open what the message points at (by its
 * cslx), a long press asks to delete it. The list is the screen's own, kept by reference.
 */
public class MessageCenterAdapter extends BaseAdapter {

    public interface OnMessageStateAction {
        enum MessageAction {
            READ, DELETE, ORDER_STATE, CASH_COUPON, GO_TO_HTML5, GO_TO_WALLET, EVALUATE_DETAIL
        }

        void onMessageStateAction(MessageCenter messageCenter, MessageAction action);
    }

    /** cslx values, the same as the push ACT values. */
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_ORDER = 1;
    private static final int TYPE_COUPON = 2;
    private static final int TYPE_HTML = 3;
    private static final int TYPE_WALLET = 4;
    private static final int TYPE_EVALUATE = 5;

    private final Context mContext;
    private final List<MessageCenter> mMessages;
    private long mServerTime;
    /**
     * Must be set before any row is tapped or long-pressed, since the row listeners call it
     * directly.
     */
    private OnMessageStateAction mOnMessageStateAction;

    public MessageCenterAdapter(Context context, List<MessageCenter> messages) {
        mContext = context;
        mMessages = messages;
    }

    public void setOnMessageStateAction(OnMessageStateAction onMessageStateAction) {
        mOnMessageStateAction = onMessageStateAction;
    }

    /** The server's time of the last page: send times are shown relative to it (today, yesterday). */
    public void setServerTime(long serverTime) {
        mServerTime = serverTime;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public MessageCenter getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_center, parent, false);
        }
        final MessageCenter message = getItem(position);
        // xxzt 0 marks an unread message, shown with a bold title and a visible dot. Any other
        // value shows a normal title and hides the dot with INVISIBLE, which keeps its space so
        // the text does not shift.
        boolean unread = message.getXxzt() == 0;

        TextView title = (TextView) convertView.findViewById(R.id.tv_item_message_title);
        title.setText(message.getXxbt());
        title.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) convertView.findViewById(R.id.tv_item_message_time)).setText(
                DateUtil.formatOrderDate(mContext, mServerTime, message.getFssj()));
        ((TextView) convertView.findViewById(R.id.tv_item_message_content)).setText(message.getXxnr());
        convertView.findViewById(R.id.v_item_message_unread).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);

        // Listeners are set again on every call because rows are recycled. Each one captures the
        // message for this position, so a reused row reports its current message.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnMessageStateAction.MessageAction action = actionOf(message);
                // A null action, as for an already read plain message, sends no callback at all.
                if (action != null) {
                    mOnMessageStateAction.onMessageStateAction(message, action);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                mOnMessageStateAction.onMessageStateAction(message,
                        OnMessageStateAction.MessageAction.DELETE);
                return true;
            }
        });
        return convertView;
    }

    /**
     * What a tap does: a plain message is only marked read (once), the others open their
     * screen. Null when there is nothing to do.
     */
    private static OnMessageStateAction.MessageAction actionOf(MessageCenter message) {
        // Example: cslx 2 gives CASH_COUPON whatever xxzt is; cslx 0 gives READ with xxzt 0 and
        // null with xxzt 1.
        switch (message.getCslx()) {
            case TYPE_ORDER:
                return OnMessageStateAction.MessageAction.ORDER_STATE;
            case TYPE_COUPON:
                return OnMessageStateAction.MessageAction.CASH_COUPON;
            case TYPE_HTML:
                return OnMessageStateAction.MessageAction.GO_TO_HTML5;
            case TYPE_WALLET:
                return OnMessageStateAction.MessageAction.GO_TO_WALLET;
            case TYPE_EVALUATE:
                return OnMessageStateAction.MessageAction.EVALUATE_DETAIL;
            case TYPE_MESSAGE:
            // A cslx outside 0 to 5 falls here too and is treated as a plain message.
            default:
                return message.getXxzt() == 0 ? OnMessageStateAction.MessageAction.READ : null;
        }
    }
}
