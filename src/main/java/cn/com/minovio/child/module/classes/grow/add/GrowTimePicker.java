package cn.com.minovio.child.module.classes.grow.add;

/**
 * 成长记录时间选择器。
 * 添加页面只声明了这个类型的字段，实际选时间用的是showTime()里系统的DatePicker/TimePicker对话框。
 */
public class GrowTimePicker {
}
