package com.mimerex.jieyou.model.event;

import com.mimerex.jieyou.model.databean.BaseEvent;

/**
 * 刷新企业认证数据
 */
public class UpdateEnterpriseCertificationEvent extends BaseEvent {
}
