/*
 * Carries one page of message-centre entries, taken from the answer's data field and returned as
 * is by getData.
 */
package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.applicationclass.MessageCenter;
import com.ralsatix.dyd.net.http.BaseResponse;

import java.util.List;

/**
 * 消息中心一页消息
 */
public class GetMessageCenterInfoResponse extends BaseResponse {
    private List<MessageCenter> data;

    @Override
    public List<MessageCenter> getData() {
        return data;
    }
}
