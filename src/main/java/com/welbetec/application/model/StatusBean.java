package com.welbetec.application.model;

/** Element type of ArchiveActivity.STATUS_LIST, which the code declares but never fills or reads. */
public class StatusBean {
}
