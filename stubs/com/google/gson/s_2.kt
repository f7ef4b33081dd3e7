// Stand-in: the served gson has no type by this name, and nothing calls a member of it.
package com.google.gson

interface s_2
