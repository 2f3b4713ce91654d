/*
 * Single callback carrying an int position and a BlogCommentEntityBean.
 */
package com.mimerex.jieyou.weiget;

import com.mimerex.jieyou.model.databean.BlogCommentEntityBean;

public interface OnReplyCommentListener {
    void replyComment(int p, BlogCommentEntityBean entity);
}
