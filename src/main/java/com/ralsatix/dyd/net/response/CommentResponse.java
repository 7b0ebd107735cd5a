package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.applicationclass.Comment;
import com.ralsatix.dyd.net.http.BaseResponse;

/**
 * 订单评论（/Order/GetRate）
 */
public class CommentResponse extends BaseResponse {

    /**
     * Read directly; null when the answer carries no comment.
     */
    public Comment data;
}
