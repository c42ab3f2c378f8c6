/*
 * Binds each answer of a question to a radio button whose checked state comes from the answer
 * itself. A click saves the answer's ID in the static aID and rewrites every answer's checked flag
 * so only the clicked one is set, then rebinds all rows. With isEnable false every button is
 * disabled, so no click can change the choice.
 */
package com.lanmedex.bnatfollowapp.adapter.CardAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.model.An;

import java.util.List;

/**
 * One choice per answer of a question. Choosing one keeps its ID in aID, which the vote sends;
 * with isEnable false nothing can be chosen.
 */
public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.AnswerViewHolder> {

    /**
     * Static, so it outlives any one adapter: it stays "0" until a click, then holds the last
     * chosen ID until another click.
     */
    public static String aID = "0";
    private final Context context;
    private final List<An> list;
    private final boolean isEnable;

    public AnswerAdapter(Context context, List<An> list, boolean isEnable) {
        this.context = context;
        this.list = list;
        this.isEnable = isEnable;
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnswerViewHolder(LayoutInflater.from(context).inflate(R.layout.card_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        final An an = list.get(position);
        holder.radioAnswer.setText(an.getContent());
        holder.radioAnswer.setChecked(an.getChecked());
        holder.radioAnswer.setEnabled(isEnable);
        holder.radioAnswer.setOnClickListener(view -> {
            aID = an.getID();
            for (An answer : list) {
                // Answers are compared by identity; with three answers and the second clicked, the
                // flags become false, true, false.
                answer.setChecked(answer == an);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class AnswerViewHolder extends RecyclerView.ViewHolder {
        final RadioButton radioAnswer;

        AnswerViewHolder(View itemView) {
            super(itemView);
            radioAnswer = itemView.findViewById(R.id.radioAnswer);
        }
    }
}
