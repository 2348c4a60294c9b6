/*
 * Five beard shapes; BeardParams picks one through kind, defaulting to FULL.
 */
package com.dravozo.app

enum class BeardKind { FULL, GOATEE, STRAP, MUTTON, CHIN }
