/*
 * Three-valued permission: opposite swaps ALLOW and DENY and maps NOT_SPECIFIED to itself, so
 * applying it twice returns the starting value.
 */
package com.velderia.interceptor;

public enum Permission {

    NOT_SPECIFIED {

        @Override
        public Permission opposite() {
            return NOT_SPECIFIED;
        }
    },

    ALLOW {

        @Override
        public Permission opposite() {
            return DENY;
        }
    },

    DENY {

        @Override
        public Permission opposite() {
            return ALLOW;
        }
    };

    public abstract Permission opposite();

}
