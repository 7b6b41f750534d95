/*
 * Adds an avatar tap to OtherEvaluateAdapter's rows: each getView takes the parent's row and
 * attaches a listener to its iv_avatar that passes the row position on.
 */
package wang.tianxiadatong.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.model.Evaluate;

/**
 * The replies under an evaluation: rows as OtherEvaluateAdapter shows them, whose avatar reports
 * a tap, with the row's position, to OnAvatarClickListener.
 */
public class ReplyAdapter extends OtherEvaluateAdapter {
    private OnAvatarClickListener onAvatarClickListener;

    public ReplyAdapter(Context context, List<Evaluate> list) {
        super(context, list);
    }

    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
        this.onAvatarClickListener = onAvatarClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent inflates or reuses the row; the listener is set again on each bind and
        // replaces the old one, so a recycled row reports its new position.
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClickListener.onClick(position);
            }
        });
        return view;
    }

    public interface OnAvatarClickListener {
        void onClick(int position);
    }
}
