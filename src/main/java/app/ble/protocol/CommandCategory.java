/*
 * Names the kinds of tracker command, each with a fixed description text that getDescription
 * returns unchanged.
 */
package app.ble.protocol;

public enum CommandCategory {
    CONNECTABLE("可连接状态"),
    LOCK_STATE("锁定状态"),
    OPEN_NOTIFY("打开通知"),
    SAVED_HT_NOTIFY("存储温湿度通知"),
    UNLOCK("解锁"),
    WRITE_CONFIG("写配置"),
    ;

    private final String description;

    CommandCategory(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
