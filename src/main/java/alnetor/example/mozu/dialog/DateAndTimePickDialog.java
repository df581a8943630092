package alnetor.example.mozu.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateAndTimePickDialog {

    private DatePickerDialog dateDialog;
    private TimePickerDialog timeDialog;

    int year, month, day;
    int hours, min;

    private Activity activity;
    dateTimeListener listener;

    public DateAndTimePickDialog(Activity activity) {
        super();
        this.activity = activity;
    }

    public void init() {
        // 获取当前的年、月、日、小时、分钟
        Calendar c = Calendar.getInstance();
        //  创建一个DatePickerDialog实例
        dateDialog = new DatePickerDialog(activity,
                new DatePickerDialog.OnDateSetListener() {
                    // 此处得到选择的日期
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {
                        DateAndTimePickDialog.this.year = year;
                        DateAndTimePickDialog.this.month = month;
                        DateAndTimePickDialog.this.day = dayOfMonth;

                        // 日期选择后，接着显示时间选择的dialog
                        timeDialog.show();
                    }
                }
                // 设置初始日期
                , c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));


        timeDialog = new TimePickerDialog(activity,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        hours = hourOfDay;
                        min = minute;

                        if (!check()) {

                            ToastUtil.toast2_bottom(activity, "选择时间不得低于当前时间");
                        } else {

                            if (listener != null) {
                                listener.getTime(getDateTimeStr());
                            }
                        }
                    }

                }
                // 设置初始时间
                , c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                // true表示采用24小时制
                true);


    }

    public void dateTimePicKDialog() {
        init();

        dateDialog.show();
    }

    public void setListener(dateTimeListener listener) {
        this.listener = listener;
    }

    public interface dateTimeListener {
        void getTime(String date);
    }

    private String getDateTimeStr() {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hours, min);
        //设置时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // 获取时间
        return sdf.format(c.getTime());
    }

    private boolean check() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date start = null;
        try {
            start = sdf.parse(getDateTimeStr());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date nows = new Date(System.currentTimeMillis());  //获取当前时间
        int type = DateUtil.compare(start, nows);
        Log.e("=======", start.toString() + "  " + nows.toString());

        if (type == 1 || type == 0) {
            return true;
        }

        return false;
    }
}
