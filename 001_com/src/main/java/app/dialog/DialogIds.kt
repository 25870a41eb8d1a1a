/*
 * Holds the integer ids that DialogFactory implementations match in `when` branches to choose
 * which dialog to build. The constants are `const val` Int, so they can serve as branch labels.
 * Declaration order does not follow numeric order, and two names reuse values already taken by
 * other names. Before adding an id, check by value that it is not already used.
 */
package app.dialog

/**
 * List of dialogId constants in the app.
 */
object DialogIds {
    const val DIALOG_ID_2034 = 2034
    const val DIALOG_ID_2087 = 2087
    const val DIALOG_ID_2035 = 2035
    const val DIALOG_ID_2088 = 2088
    const val DIALOG_ID_2036 = 2036
    const val DIALOG_ID_2089 = 2089
    const val DIALOG_ID_2037 = 2037
    const val DIALOG_ID_2090 = 2090
    const val DIALOG_ID_2038 = 2038
    /**
     * Same value as DIALOG_ID_2001, so any `when` or equality check treats the two names as one
     * id.
     */
    const val DIALOG_ID_2001_ALT = 2001
    const val DIALOG_ID_2039 = 2039
    /**
     * Same value as DIALOG_ID_2090, so the two names cannot be told apart at runtime.
     */
    const val DIALOG_ID_2090_ALT = 2090
    const val DIALOG_ID_2040 = 2040
    const val DIALOG_ID_2041 = 2041
    const val DIALOG_ID_2042 = 2042
    const val DIALOG_ID_2043 = 2043
    const val DIALOG_ID_2044 = 2044
    const val DIALOG_ID_2045 = 2045
    const val DIALOG_ID_2046 = 2046
    /**
     * The ids run 2046 then 2048; no constant here has the value 2047.
     */
    const val DIALOG_ID_2048 = 2048
    const val DIALOG_ID_2049 = 2049
    const val DIALOG_ID_2050 = 2050
    const val DIALOG_ID_2051 = 2051
    const val DIALOG_ID_2052 = 2052
    const val DIALOG_ID_2053 = 2053
    const val DIALOG_ID_2054 = 2054
    const val DIALOG_ID_2055 = 2055
    const val DIALOG_ID_2056 = 2056
    const val DIALOG_ID_2057 = 2057
    const val DIALOG_ID_2058 = 2058
    const val DIALOG_ID_2059 = 2059

    const val DIALOG_ID_2060 = 2060
    /**
     * QuickStartDialogFactory matches this id to build the camera-warning dialog.
     */
    const val CAMERA_BUG_DIALOG_ID = 2061

    const val DIALOG_ID_2001 = 2001
    const val DIALOG_ID_2062 = 2062

    const val DIALOG_ID_2002 = 2002
    const val DIALOG_ID_2063 = 2063

    const val DIALOG_ID_2007 = 2007
    const val DIALOG_ID_2064 = 2064
    const val DIALOG_ID_2008 = 2008
    const val DIALOG_ID_2065 = 2065
    const val DIALOG_ID_2011 = 2011
    const val DIALOG_ID_2066 = 2066
    const val DIALOG_ID_2013 = 2013
    const val DIALOG_ID_2067 = 2067
    const val DIALOG_ID_2015 = 2015
    const val DIALOG_ID_2068 = 2068
    const val DIALOG_ID_2016 = 2016
    const val DIALOG_ID_2069 = 2069
    const val DIALOG_ID_2017 = 2017
    const val DIALOG_ID_2070 = 2070
    const val DIALOG_ID_2018 = 2018
    /**
     * QuickStartDialogFactory matches this id to build the exit-setup confirmation.
     */
    const val EXIT_SETUP_DIALOG_ID = 2071
    const val DIALOG_ID_2019 = 2019
    const val DIALOG_ID_2072 = 2072
    const val DIALOG_ID_2020 = 2020
    const val DIALOG_ID_2073 = 2073
    const val DIALOG_ID_2021 = 2021
    const val DIALOG_ID_2074 = 2074
    const val DIALOG_ID_2022 = 2022
    const val DIALOG_ID_2075 = 2075
    const val DIALOG_ID_2023 = 2023
    const val DIALOG_ID_2076 = 2076
    const val DIALOG_ID_2024 = 2024
    const val DIALOG_ID_2077 = 2077
    const val DIALOG_ID_2025 = 2025
    const val DIALOG_ID_2078 = 2078
    const val DIALOG_ID_2026 = 2026
    const val DIALOG_ID_2079 = 2079
    const val DIALOG_ID_2027 = 2027
    const val DIALOG_ID_2080 = 2080
    const val DIALOG_ID_2028 = 2028
    const val DIALOG_ID_2081 = 2081
    const val DIALOG_ID_2029 = 2029
    const val DIALOG_ID_2082 = 2082
    const val DIALOG_ID_2030 = 2030
    const val DIALOG_ID_2083 = 2083
    const val DIALOG_ID_2031 = 2031
    const val DIALOG_ID_2084 = 2084
    const val DIALOG_ID_2032 = 2032
    const val DIALOG_ID_2085 = 2085
    const val DIALOG_ID_2033 = 2033
    const val DIALOG_ID_2086 = 2086
}
