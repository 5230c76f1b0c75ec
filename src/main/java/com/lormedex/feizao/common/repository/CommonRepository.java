package com.lormedex.feizao.common.repository;

/**
 * App-wide server calls; the live room creates one and calls none yet.
 */
public class CommonRepository {
}
