/*
 * Shows a form for creating or editing a meet entry and submits it to the server. When the
 * arguments carry a partyId or the replay flag, the detail is requested through the base data
 * fragment and bindData fills the fields; otherwise the form starts empty. The city comes back
 * from AreaSelectActivity through onActivityResult, the time from a date dialog, and the type code
 * from the radio group. All three are held in fields until submit. A tap on the activity's right
 * title view runs validateInput and then addParty or updateParty, guarded by the submitting flag;
 * on success an event is posted, the activity returns RESULT_OK and finishes.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.AreaSelectActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.MeetDetail;
import com.sylalio.kdw.bean.MeetItem;
import com.sylalio.kdw.bean.event.MyMeetReleaseEvent;
import com.sylalio.kdw.bean.event.TabMeetEvent;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.AlertSelectDialogFragment;
import com.sylalio.kdw.fragment.dialog.DateSelectDialogFragment;
import com.sylalio.kdw.view.ClearEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class ReleaseMeetFragment extends BaseDataFragment<MeetDetail> {

    private LinearLayout timeLayout;
    private LinearLayout cityLayout;
    private ClearEditText titleEdit;
    private ClearEditText placeEdit;
    private ClearEditText contentEdit;
    private TextView timeText;
    private TextView cityText;
    private Button submitButton;
    private RadioGroup meetTypeGroup;

    private AlertSelectDialogFragment alertDialog;

    private DateSelectDialogFragment dateDialog;
    private String cityName;
    /**
     * Sent as the city parameter on submit. It is set either from the loaded detail in bindData or
     * from the area picker result.
     */
    private String cityId;
    private String provinceName;
    private String provinceId;
    /**
     * A value of -1 means there is no existing meet; it is read from the arguments in
     * onActivityCreated.
     */
    private int partyId;
    /**
     * When true, submit goes through addParty even though a partyId was given and its detail
     * loaded, so the loaded meet only prefills a new one.
     */
    private boolean isReplay;
    private boolean isMyMeetRelease;      //为 true 时发送 MyMeetReleaseEvent，否则发送 TabMeetEvent
    /**
     * Used to display the time, to parse it in validateInput and to build the startTime parameter,
     * so the text in timeText must round-trip through this pattern. It uses the device default
     * locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
        Locale.getDefault());
    /**
     * Starts at 701, the same code the rb_party case sets, so a form whose radio selection never
     * changes submits 701.
     */
    private int meetType = 701;
    /**
     * Set true by compareAndSet when a submit starts and cleared on validation failure, success
     * and error, so taps while a request is in flight are ignored.
     */
    private AtomicBoolean submitting = new AtomicBoolean(false);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must be non-null here; a fragment started without a bundle throws.
        partyId = getArguments().getInt("partyId", -1);
        isReplay = getArguments().getBoolean("replay", false);
        isMyMeetRelease = getArguments().getBoolean("isMyMeetRelease",false);
        // A new meet has nothing to load, so the data is marked as loaded and infoLayout,
        // inherited from the base class, is hidden instead of requesting details.
        if (partyId == -1 && !isReplay)
        {
            dataLoaded = true;
            infoLayout.setVisibility(View.GONE);
        } else
        {
            loadData();
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_release_meet;
    }

    @Override
    protected String getUrl()
    {
        return ApiConfig.ApiPath.partyDetail.getUrl();
    }

    @Override
    protected void putParams(Map<String, String> params)
    {
        // Requires a logged-in user; the same token lookup is repeated in both submit methods.
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("partyId", partyId + "");
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        cityLayout = (LinearLayout) findView(R.id.line_city);
        timeLayout = (LinearLayout) findView(R.id.line_time);
        titleEdit = (ClearEditText) findView(R.id.meet_title);
        placeEdit = (ClearEditText) findView(R.id.place);
        contentEdit = (ClearEditText) findView(R.id.order_desc);
        cityText = (TextView) findView(R.id.city);
        timeText = (TextView) findView(R.id.time);
        meetTypeGroup = (RadioGroup) findView(R.id.rg_meet_type);

        timeLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        // Maps the checked button to the numeric type code sent on submit and records one
        // analytics event per choice. Unknown ids leave meetType unchanged.
        meetTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.rb_meet:
                        MobclickAgent.onEvent(getContext(),"fbjh_jlh");
                        meetType = 702;
                        break;
                    case R.id.rb_other:
                        MobclickAgent.onEvent(getContext(),"fbjh_qt");
                        meetType = 703;
                        break;
                    case R.id.rb_party:
                        MobclickAgent.onEvent(getContext(),"fbjh_jc");
                        meetType = 701;
                        break;
                }
            }
        });

        // The submit control lives in the activity layout, not the fragment's, so its clicks are
        // routed into this fragment's onClick.
        getActivity().findViewById(R.id.tv_right).setOnClickListener(this);
    }

    @Override
    protected void bindData(MeetDetail data)
    {
        // Only the city id and display name come from the loaded detail; provinceName and
        // provinceId stay unset here.
        cityId = data.getCity() + "";
        cityText.setText(data.getCityName());
        timeText.setText(dateFormat.format(data.getStartTime()));
        // The tag holds the start time, which showDateDialog casts back to Long to seed the
        // picker, so it must be stored as a Long.
        timeText.setTag(data.getStartTime());
        titleEdit.setText(data.getTitle());
        placeEdit.setText(data.getPlace());
        contentEdit.setText(data.getContent());
        // meetType is not assigned here directly; it changes only through the group's
        // checked-change listener. Types other than 701, 702 and 703 leave the group as it was.
        switch (data.getType())
        {
            case 701:
                CommonUtils.checkRadioButtonById(meetTypeGroup, R.id.rb_party);
                break;
            case 702:
                CommonUtils.checkRadioButtonById(meetTypeGroup, R.id.rb_meet);
                break;
            case 703:
                CommonUtils.checkRadioButtonById(meetTypeGroup, R.id.rb_other);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.line_city:
                // Request code 0 is the one onActivityResult reads back for the city choice.
                startActivityForResult(newIntent(AreaSelectActivity.class), 0);
                break;
            case R.id.line_time:
                showDateDialog();
                break;
            case R.id.tv_right:
                // compareAndSet lets only the first tap through until the flag is cleared again.
                if (submitting.compareAndSet(false, true))
                {
                    if (validateInput())
                    {
                        // Both a new meet and a replay create a record; only a loaded, non-replay
                        // meet is updated in place.
                        if (partyId == -1 || isReplay)
                        {
                            addParty();
                        } else
                        {
                            updateParty();
                        }
                    } else
                    {
                        // Clears the flag so the user can correct the input and tap again.
                        submitting.set(false);
                    }
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous city untouched.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 0:
                    //城市选择
                    cityName = data.getStringExtra("cityName");
                    cityId = data.getStringExtra("cityId");
                    provinceName = data.getStringExtra("provinceName");
                    provinceId = data.getStringExtra("provinceId");
                    // The display joins province and city with a dash, so provinceName "A" and
                    // cityName "B" show as "A-B".
                    cityText.setText(provinceName + "-" + cityName);
                    break;
            }
        }
    }

    private void addParty()
    {
        MobclickAgent.onEvent(getContext(),"fbjh_wc");
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("type", "" + meetType);
        // Title and place drop every newline and collapse each run of spaces to one, so "a\n\nb
        // c" becomes "ab c". Content instead keeps one newline per run, giving "a\nb c".
        params.put("title", titleEdit.getText().toString().replaceAll("\\n+", "").replaceAll
            ("[ ]+", " "));
        // Sends the displayed text, which validateInput has already parsed with dateFormat and
        // checked is not in the past.
        params.put("startTime", timeText.getText().toString());
        params.put("city", cityId);
        params.put("place", placeEdit.getText().toString().replaceAll("\\n+", "").replaceAll("[ ]+", " "));
        params.put("content", contentEdit.getText().toString().replaceAll("\\n+", "\n").replaceAll("[ ]+", " "));

        VolleyHelper.request(ApiConfig.ApiPath.addParty.getUrl(),
                             params,
                             new VolleyHelper.ResponseCallback<MeetItem>()
                             {
                                 @Override
                                 public void onSuccess(MeetItem meetItem)
                                 {
                                     // The flag is reset before the activity finishes, matching
                                     // the error path.
                                     submitting.set(false);
                                     showToast(getString(R.string.release_meet_item_success));
                                     dismissProgressDialog();
                                     // The second argument 1 separates this create result from the
                                     // 2 posted by updateParty.
                                     if (!isMyMeetRelease) {
                                         EventBus.getDefault().post(new TabMeetEvent
                                                 (meetItem, 1));
                                     } else {
                                         EventBus.getDefault().post(new MyMeetReleaseEvent
                                                 (meetItem, 1));
                                     }
                                     // The caller sees RESULT_OK on both create and update.
                                     getActivity().setResult(Activity.RESULT_OK);
                                     getActivity().finish();
                                 }

                                 @Override
                                 public void onError(String errorCode, String errorMsg)
                                 {
                                     showToast(errorMsg);
                                     // Clearing the flag on error allows a retry without leaving
                                     // the screen.
                                     submitting.set(false);
                                     dismissProgressDialog();
                                 }
                             },
                             this);
    }

    /**
     * Builds the same parameter set with the same normalization as addParty, plus partyId, and
     * posts it to the update endpoint. Success posts its events with 2 instead of 1.
     */
    private void updateParty()
    {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("partyId", partyId + "");
        params.put("type", "" + meetType);
        params.put("title", titleEdit.getText().toString().replaceAll("\\n+", "").replaceAll
            ("[ ]+", " "));
        params.put("startTime", timeText.getText().toString());
        params.put("city", cityId);
        params.put("place", placeEdit.getText().toString().replaceAll("\\n+", "").replaceAll("[ ]+", " "));
        params.put("content",
                   contentEdit.getText().toString().replaceAll("\\n+", "\n").replaceAll("[ ]+", " "));

        VolleyHelper.request(ApiConfig.ApiPath.updateParty.getUrl(),
                             params,
                             new VolleyHelper.ResponseCallback<MeetItem>()
                             {
                                 @Override
                                 public void onSuccess(MeetItem meetItem)
                                 {
                                     submitting.set(false);
                                     dismissProgressDialog();
                                     showToast(getString(R.string.release_meet_item_update_success));
                                     if (!isMyMeetRelease) {
                                         EventBus.getDefault().post(new TabMeetEvent
                                                 (meetItem, 2));
                                     } else {
                                         EventBus.getDefault().post(new MyMeetReleaseEvent
                                                 (meetItem, 2));
                                     }
                                     getActivity().setResult(Activity.RESULT_OK);
                                     getActivity().finish();
                                 }

                                 @Override
                                 public void onError(String errorCode, String errorMsg)
                                 {
                                     showToast(errorMsg);
                                     submitting.set(false);
                                     dismissProgressDialog();
                                 }
                             },
                             this);

    }

    /**
     * 校验输入信息
     *
     * @return 输入全部合法时返回 true
     */
    private boolean validateInput()
    {
        // Stays false on every early exit. Checks run in form order, and only the first failing
        // one shows a toast.
        boolean isValid = false;
        String err = getString(R.string.input_error);
        String emptyText = getString(R.string.input_empty);
        // Emptiness is judged with all whitespace removed, but the minimum length below counts the
        // raw text. So "a b c" (5 characters) passes, while "abcd" fails with the title error.
        if (TextUtils.isEmpty(titleEdit.getText().toString().replaceAll("\\s+", "")))
        {
            showToast(String.format(emptyText, getString(R.string.release_meet_item_title)
                    .replaceAll("\\s+", "")));
        } else if (titleEdit.getText().length() < 5)
        {
            showToast(getString(R.string.release_meet_item_title_error));
        } else if (TextUtils.isEmpty(timeText.getText()))
        {
            showToast(String.format(emptyText, getString(R.string.release_meet_item_time)));
        } else
        {
            try
            {
                // Checks the time against now again at submit, since a time that was valid when
                // picked can have passed since. This also catches a loaded meet whose start is
                // already past.
                if (System.currentTimeMillis() > dateFormat.parse(timeText.getText().toString())
                        .getTime())
                {
                    showToast("选择的聚会时间已过期，请重新选择");
                    return isValid;
                }
            } catch (ParseException e)
            {
                showToast(String.format(err, getString(R.string.release_meet_item_time)));
                return isValid;
            }
            if (TextUtils.isEmpty(cityText.getText()))
            {
                showToast(String.format(emptyText, getString(R.string.release_meet_item_city)));
            } else if (TextUtils.isEmpty(placeEdit.getText().toString().replaceAll("\\s+", "")))
            {
                showToast(String.format(emptyText, getString(R.string.release_meet_item_place)));
            } else if (placeEdit.getText().length() < 5)
            {
                showToast(getString(R.string.release_meet_item_place_error));
            } else if (TextUtils.isEmpty(contentEdit.getText().toString().replaceAll("\\s+", "")))
            {
                showToast(String.format(emptyText, getString(R.string.release_meet_item_content)));
            } else if (contentEdit.getText().length() < 5)
            {
                showToast(getString(R.string.release_meet_item_content_error));
            } else
            {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Reuses a single dialog instance; each call replaces its items and anchor view. Show is
     * skipped while the dialog is already attached, so it is never added twice.
     */
    private void showSelectDialog(TextView anchorView, String[] items)
    {
        if (alertDialog == null)
        {
            alertDialog = new AlertSelectDialogFragment();
        }
        alertDialog.setItems(items).setDismissOnSelect(true).setTargetView(anchorView);
        if (!alertDialog.isAdded())
        {
            alertDialog.show(getChildFragmentManager(), "alert");
        }
    }

    private void showDateDialog()
    {
        // The dialog is created once, and the listener set here stays for later openings, which
        // only refresh the "time" argument.
        if (dateDialog == null)
        {
            dateDialog = new DateSelectDialogFragment();
            Bundle bundle = new Bundle();
            if (timeText.getTag() != null)
            {
                // Seeds the picker with the current choice when one exists; without a tag the
                // dialog gets an empty bundle.
                bundle.putLong("time", (Long) timeText.getTag());
            }
            dateDialog.setArguments(bundle);
            dateDialog.setOnDateSelectListener(new DateSelectDialogFragment.OnDateSelectListener()
            {
                @Override
                public void onConfirm(DateSelectDialogFragment target, long timeInMillis)
                {
                    // A past time keeps the dialog open with a toast, so the user must pick again
                    // or cancel.
                    if (System.currentTimeMillis() > timeInMillis)
                    {
                        showToast("选择的聚会时间已过期，请重新选择");
                    } else
                    {
                        timeText.setText(dateFormat.format(timeInMillis));
                        // Text and tag are updated together, so the next opening and the submit
                        // check see the same moment.
                        timeText.setTag(timeInMillis);
                        target.dismissAllowingStateLoss();
                    }
                }

                @Override
                public void onCancel2(DateSelectDialogFragment target)
                {
                    target.dismissAllowingStateLoss();
                }
            });
        } else
        {
            if (timeText.getTag() != null)
            {
                // The bundle from creation is reused, so updating it in place passes on picks made
                // since the first opening.
                dateDialog.getArguments().putLong("time", (Long) timeText.getTag());
            }
        }
        // Prevents a second show while the dialog is still attached, such as on a quick double
        // tap.
        if (!dateDialog.isAdded())
        {
            dateDialog.show(getChildFragmentManager(), "SelectDate");
        }
    }
}
