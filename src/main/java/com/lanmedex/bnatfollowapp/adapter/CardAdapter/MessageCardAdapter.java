/*
 * Shows chat messages in a RecyclerView, picking one of two bubble layouts for each row from the
 * message's user value and filling in its text, font and date. The adapter keeps the same list
 * object it was given, so addMsg appends to that caller's list and then redraws every row.
 */
package com.lanmedex.bnatfollowapp.adapter.CardAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.model.Msg;

import java.util.List;

public class MessageCardAdapter extends RecyclerView.Adapter<MessageViewHolder> {

    final List<Msg> msgList;
    final Context context;
    int SELF = 1;
    Typeface mTypeFace;

    public MessageCardAdapter(List<Msg> msgList, Context context) {
        super();
        this.msgList = msgList;
        this.context = context;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // getItemViewType hands back the message's user value: 1 (SELF) inflates the user bubble
        // and 0 inflates the admin bubble.
        if (viewType == SELF) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_user, parent, false);
        } else if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_admin, parent, false);
        }

        return new MessageViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The number returned here is the viewType that onCreateViewHolder receives, so it decides
        // which layout a row is built from.
        return msgList.get(position).getUser();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // The font is loaded from the app's assets on each bind and then applied to the message
        // text.
        mTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/flat.ttf");
        holder.textViewMsg.setText(msgList.get(position).getMsgText());
        holder.textViewMsg.setTypeface(mTypeFace);
        holder.textViewDate.setText(msgList.get(position).getMsgDate());

    }

    public void addMsg(Msg msg) {
        msgList.add(msg);
        // notifyDataSetChanged redraws the whole list rather than only the new row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }
}
