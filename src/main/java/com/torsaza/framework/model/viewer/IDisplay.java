package com.torsaza.framework.model.viewer;

/**
 * 绘制目标（平台的画布由实现类持有）。
 */
public interface IDisplay {
}
