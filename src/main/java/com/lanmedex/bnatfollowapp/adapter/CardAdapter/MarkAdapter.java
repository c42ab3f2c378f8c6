/*
 * An adapter over String arrays of name, highest mark and mark, in the order ExamActivity fills
 * them. Each bind sets the name as it is and fills the R.string.high_mark and R.string.mark
 * formats with the other two values.
 */
package com.lanmedex.bnatfollowapp.adapter.CardAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanmedex.bnatfollowapp.R;

import java.util.List;

/**
 * The marks of one exam; each row holds the subject's name, the highest mark and the mark.
 */
public class MarkAdapter extends RecyclerView.Adapter<MarkViewHolder> {

    private final List<String[]> marks;

    public MarkAdapter(List<String[]> marks) {
        this.marks = marks;
    }

    @Override
    public MarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so the adapter needs no Context of its own.
        return new MarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_mark, parent, false));
    }

    @Override
    public void onBindViewHolder(MarkViewHolder holder, int position) {
        String[] mark = marks.get(position);
        holder.txtMarkName.setText(mark[0]);
        holder.txtMarkHigh.setText(holder.itemView.getContext().getString(R.string.high_mark, mark[1]));
        holder.txtMark.setText(holder.itemView.getContext().getString(R.string.mark, mark[2]));
    }

    @Override
    public int getItemCount() {
        return marks.size();
    }
}
