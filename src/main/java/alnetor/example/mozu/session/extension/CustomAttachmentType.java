package alnetor.example.mozu.session.extension;

/**
 * 自定义消息类型集
 */
public interface CustomAttachmentType {
    /**
     * Type codes packed into attachment data. Each value must stay unique.
     */
    int Guess = 1; // 猜拳消息
    int SnapChat = 2; // 阅后即焚消息
    int Sticker = 3; // 贴图消息
    int RTS = 4; // 白板消息
    int Gift = 5; // 礼物
    int Hongbao = 6; // 红包
}
