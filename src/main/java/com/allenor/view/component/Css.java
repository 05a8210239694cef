package com.allenor.view.component;

/**
 * 页面引用的样式文件
 */
public class Css {
}
