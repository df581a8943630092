package alnetor.example.mozu.avchat.widgets;

public enum ToggleState {
    DISABLE, // 不可用状态
    OFF, // 关闭状态
    ON // 打开状态
}
