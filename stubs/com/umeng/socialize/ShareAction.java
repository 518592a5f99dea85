// Stand-in for the closed Umeng share SDK (com.umeng.socialize.ShareAction). open() shows a plain share board built
// in code: the share's title, text and link, then one row per given platform. No platform is reachable here, and a
// tap on one says so.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private String text;
    private String title;
    private String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        targetUrl = url;
        return this;
    }

    /**
     * The image is ignored in this stub, unlike the Umeng share SDK, which attaches it to the
     * share as its picture.
     */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public void open() {
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout board = new LinearLayout(activity);
        board.setOrientation(LinearLayout.VERTICAL);
        board.setPadding(pad, pad / 2, pad, 0);

        StringBuilder share = new StringBuilder();
        for (String line : new String[]{title, text, targetUrl}) {
            if (!TextUtils.isEmpty(line)) {
                share.append(share.length() > 0 ? "\n" : "").append(line);
            }
        }
        TextView content = new TextView(activity);
        content.setText(share);
        board.addView(content);

        for (final SHARE_MEDIA media : displayList) {
            TextView row = new TextView(activity);
            row.setText(media.toString());
            row.setPadding(0, pad / 2, 0, pad / 2);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(activity, "无法分享到 " + media + "：该平台未接入", Toast.LENGTH_SHORT).show();
                }
            });
            board.addView(row);
        }

        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setView(board)
                .setNegativeButton("取消", null)
                .show();
    }
}
