package panda.keyboard.emoji.commercial.earncoin.model;

import java.util.List;

import panda.keyboard.emoji.commercial.earncoin.server.WithdrawRecord;

/**
 * The points server's answer to the records screen: ret 1 with the device's withdraws, newest first.
 */
public class WithdrawRecordModel {

    public int ret;
    public List<WithdrawRecord> data;
}
