package com.ixtavik.bjcast.event;

/**
 * @description 重新启动http服务
 */
public class RestartHttpServerEvent {


}
