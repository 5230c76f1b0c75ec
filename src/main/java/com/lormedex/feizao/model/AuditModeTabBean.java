/*
 * Holds the audit-mode tab setup: the tab names to show and one default tab name.
 */
package com.lormedex.feizao.model;

import java.util.List;

/**
 * 审核模式的tab配置
 */
public class AuditModeTabBean {
    public List<String> showTabs;
    public String defaultTab;
}
