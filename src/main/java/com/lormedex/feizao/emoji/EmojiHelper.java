/*
 * Builds an emoji picker. The constructor adds a COLUMNS-wide GridView to the given panel.
 * FaceAdapter fills it with one cell per entry of NAMES and FACES plus a final delete cell. A
 * click either reports the delete cell, or turns the tapped face into "[name]" text covered by the
 * face's picture and passes it to the OnFaceListener. Clicks made before setEmojiListener are
 * ignored.
 */
package com.lormedex.feizao.emoji;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormedex.feizao.R;

/**
 * 表情面板：在面板里铺开表情，最后一格是删除。选中的表情是 "[名字]" 带上它的图
 */
public class EmojiHelper {

    private static final int COLUMNS = 7;
    private static final String[] NAMES = {"微笑", "大笑", "害羞", "流泪", "生气", "惊讶", "爱心", "点赞"};
    /**
     * FACES pairs with NAMES by index, so both arrays must keep the same length and order; grid
     * positions 0 to 7 map to them.
     */
    private static final int[] FACES = {R.drawable.emoji_smile, R.drawable.emoji_laugh, R.drawable.emoji_shy,
            R.drawable.emoji_cry, R.drawable.emoji_angry, R.drawable.emoji_surprise, R.drawable.emoji_love,
            R.drawable.emoji_good};

    private final Activity activity;
    private OnFaceListener listener;

    public EmojiHelper(Activity activity, LinearLayout panel) {
        this.activity = activity;
        GridView grid = new GridView(activity);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new FaceAdapter());
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (listener == null) {
                return;
            }
            // Position NAMES.length, here 8, is the extra delete cell that FaceAdapter adds after
            // the faces.
            if (position == NAMES.length) {
                listener.onFaceDeleted();
            } else {
                listener.onFaceSelected(buildFace(position));
            }
        });
        panel.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setEmojiListener(OnFaceListener listener) {
        this.listener = listener;
    }

    private SpannableString buildFace(int position) {
        // Position 0 gives "[微笑]"; the span covers the whole bracketed text, so it shows as one
        // picture while the text keeps the name.
        SpannableString face = new SpannableString("[" + NAMES[position] + "]");
        Drawable drawable = activity.getResources().getDrawable(FACES[position]);
        // Without bounds a drawable is 0 by 0, so the ImageSpan would draw nothing; intrinsic size
        // keeps the picture's own dimensions.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // With an exclusive span, text typed just before or after the face does not join the span.
        face.setSpan(new ImageSpan(drawable), 0, face.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return face;
    }

    private class FaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell more than the faces, for the delete cell at the end.
            return NAMES.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is built on every call: a text cell for delete, otherwise an image cell
            // for the face at that position.
            if (position == NAMES.length) {
                TextView delete = new TextView(activity);
                delete.setText(R.string.emoji_delete);
                delete.setGravity(Gravity.CENTER);
                return delete;
            }
            ImageView face = new ImageView(activity);
            face.setImageResource(FACES[position]);
            face.setContentDescription(NAMES[position]);
            return face;
        }
    }

    /**
     * onFaceSelected receives the spanned face text; onFaceDeleted only reports the delete cell,
     * and what to delete is left to the listener.
     */
    public interface OnFaceListener {
        void onFaceSelected(SpannableString string);

        void onFaceDeleted();
    }
}
