/*
 * Holds shared string constants in one class: header-style names, update-level words, payload and
 * field keys, and pairs of UI text keys with default wording. Text constants mostly come in pairs:
 * a field X holds the lookup key, and X_def holds the fallback wording, so a reader resolves X and
 * uses X_def when nothing is found. Every field is public static but not final. Any code can
 * reassign one, and the new value is then seen by all readers for the rest of the process. Nothing
 * here is read by the class itself.
 */
package com.galtarex.pos2.utils;

public class StringKeys {
  /**
   * Header-style names written in mixed case with hyphens. Most carry a "P-" prefix;
   * HEADER_CLIENT_KEY uses "X-Client". Code that compares against incoming names must match these
   * exact strings.
   */
  public static String HEADER_SHOP_ID = "P-Shop-ID";
  public static String HEADER_BRANCH_ID = "P-Branch-ID";
  public static String HEADER_CLIENT_KEY = "X-Client";
  public static String HEADER_DEVICE_ID = "P-Device-ID";
  public static String HEADER_OS = "P-OS-Version";
  public static String HEADER_DEVICE_MODEL = "P-Device-Model";
  public static String HEADER_CURRENT_VERSION = "P-Current-Version";
  /**
   * Three lowercase words grouped with the version-check texts further down. Callers comparing a
   * received value against these must use the same case, since the strings are compared as
   * written.
   */
  public static String FORCEFULLY = "forcefully";
  public static String RECOMMENDED = "recommended";
  public static String STABLE = "stable";
  /**
   * Keys for named fields follow. Their values are lower snake case and do not always echo the
   * field name, so code that builds or reads data by these keys depends on the value, not the
   * identifier.
   */
  public static String KEY_SHOP_PASSWORD = "shop_password";
  public static String KEY_FIRST_NAME = "first_name";
  public static String KEY_LAST_NAME = "last_name";
  public static String KEY_SHOP_ID = "shop_id";
  public static String KEY_QUESTION_ID = "question_id";
  public static String KEY_QUESTION_TYPE = "question_type";
  /**
   * KEY_REVIEW_STATUS and KEY_STATUS both hold "status". Code keyed by these strings cannot tell
   * the two apart, and writing one would overwrite the other in a shared map.
   */
  public static String KEY_REVIEW_STATUS = "status";
  public static String KEY_BRANCH_ID = "branch_id";
  public static String KEY_DEVICE_ID = "device_id";
  public static String KEY_INVOICE_NUMBER = "invoice_number";
  public static String KEY_EMAIL = "email";
  public static String KEY_TELEPHONE = "telephone";
  public static String KEY_RATING = "rating";
  public static String KEY_COMPLETION_TIME = "completion_time";
  /**
   * The field is named for a review id, but the key it yields is "mobile_id". Renaming the value
   * changes what every reader and writer of this key looks for.
   */
  public static String KEY_REVIEW_ID = "mobile_id";
  public static String KEY_TRANSACTION_ID = "transaction_id";
  public static String KEY_LOCALE = "locale";
  public static String KEY_APP_VERSION = "app_version";
  public static String KEY_CONFIGURATION = "configuration";
  public static String KEY_HEADING = "heading";
  public static String KEY_TEXT = "text";
  public static String KEY_OPTIONS = "options";
  public static String KEY_STATUS = "status";
  public static String SCREEN_QUESTIONS = "questions";
  public static String KEY_REVIEWS = "reviews";
  public static String KEY_SCREENS = "screens";
  public static String KEY_TIMEZONE = "timezone";
   public static String KEY_DEBUG_STEPS = "debug_steps";
   public static String KEY_LATITUDE = "latitude";
  public static String KEY_LONGITUDE = "longitude";
  public static  String KEY_RECIPIENT_TYPE ="recipient_type";
  public static String KEY_TIME_STAMP ="time_stamp";
  public static String KEY_PASSWORD = "password";
  /**
   * Lookups match the value character for character, not the field name. Changing the spelling
   * here would stop any stored entry written under the old value from being found.
   */
  public static String KEY_SELECTED_LANGUAGE = "selected_langauge";
  /**
   * From here on, the lowercase fields are text keys with _def defaults. For example, logout_title
   * resolves to "logout_title" and falls back to "Logout".
   */
  public static String nps_question_default_value = "nps_question_default_value";
  /**
   * The default score is kept as the string "10", not a number, so any code that needs it as a
   * number must parse it.
   */
  public static String nps_question_default_value_def = "10";
  public static String logout_title = "logout_title";
  public static String logout_title_def = "Logout";
  public static String logout_message = "logout_message";
  public static String logout_message_def = "Are you sure to logout?";
  public static String logout_cancel_button = "logout_cancel_button";
  public static String logout_cancel_button_def = "Cancel";

  /**
   * The field name and the key differ: exit_message looks up "exit_alert_title". The yes and no
   * button keys likewise read "exit_alert_btn_yes" and "exit_alert_btn_no".
   */
  public static String exit_message = "exit_alert_title";
  public static String exit_message_def = "Are you sure to exit?";
  public static String exit_yes_button = "exit_alert_btn_yes";
  public static String exit_yes_button_def = "Yes";
  public static String exit_no_button = "exit_alert_btn_no";
  public static String exit_no_button_def = "No";
  public static String cancel = "cancel";
  public static String cancel_def = "Cancel";
  public static String swipe_message = "swipe_message";
  public static String swipe_message_def = "You can swipe right to move forward.";
  public static String swipe_dialog_ok_text = "swipe_dialog_ok_text";
  public static String swipe_dialog_ok_text_def = "OK";
  public static String smiley_validation_msg = "smiley_validation_msg";
  public static String smiley_validation_msg_def = "Please select your mood.";
  public static String welcome_start = "welcome_start";
  public static String welcome_start_def = "Start";
  /**
   * This default has no key field of its own in this class, so nothing here ties it to a lookup
   * key.
   */
  public static String sub_heading_on_the_go_def = "Enter the information of the customer whom you want to ask for review. An email will be sent to the customer with the link of review form.";
  public static String request_review = "request_review";
  public static String request_review_def = "Request Review";
  /**
   * sub_heading is a key without a matching _def in this class, unlike the pairs around it.
   */
  public static String sub_heading = "sub_heading";
  public static String review_later = "review_later";
  public static String review_later_def = "Review Later";

  public static String first_name_hint = "first_name_hint";
  public static String first_name_hint_def = "First name";

  public static String last_name_hint = "last_name_hint";
  public static String last_name_hint_def = "Last Name";

  public static String email_or_sms = "email_or_sms";
  /**
   * The default shows the expected phone shape with a leading plus and digits. It is display text
   * only; nothing here checks input against it.
   */
  public static String email_or_sms_def = "e-Mail or SMS(+923321234567)";

  public static String confirm_email_or_sms = "confirm_email_or_sms";
  public static String confirm_email_or_sms_def = "Confirm e-Mail or SMS(+923321234567)";

  public static String invoice_number_placeholder = "invoice_number_placeholder";
  public static String invoice_number_placeholder_def = "e.g. 322";

  public static String branch_id_placeholder = "branch_id_placeholder";
  public static String branch_id_placeholder_def = "e.g. 322";

  public static String mcq_validation_msg = "mcq_validation_msg";
  public static String mcq_validation_msg_def = "Please select an option.";

  public static String mcq_sub_heading = "mcq_sub_heading";
  public static String mcq_sub_heading_def = "Select one or more answers.";

  /**
   * text_hint_msg resolves the key "text_validation_msg". Its default wording is identical to
   * text_question_validation_def, yet the two are looked up under different keys.
   */
  public static String text_hint_msg = "text_validation_msg";
  /**
   * The 4 to 512 character range appears only inside this sentence. Changing a length limit
   * elsewhere does not update this text, and editing this text does not change any limit.
   */
  public static String text_hint_msg_def = "Please enter a message 4-512 characters";

  public static String text_placeholder_message = "text_placeholder_message";
  public static String text_placeholder_message_def = "Please tell us about you experience.";

  public static String text_question_validation = "text_question_validation";
  public static String text_question_validation_def = "Please enter a message 4-512 characters";

  public static String enter_email_or_number = "enter_email_or_number";

  /**
   * The default is declared with a Unicode escape at its end. That escape is part of the string
   * value, so it counts toward the string's length and affects any comparison.
   */
  public static  String enter_email_or_number_def="Please enter e-mail or phone number\u2028";
  public static String enter_email_or_number_again = "enter_email_or_number_again";
  public static  String enter_email_or_number_again_def="Please enter e-mail or phone number again";
  public static String first_name_validation = "first_name_validation";

  public static String first_name_validation_def ="Please enter First name.";
  public static String last_name_validation = "last_name_validation";
  public static String last_name_validation_def ="Please enter Last name.";
  public static String invoice_number_validation = "invoice_number_validation";
  public static String invoice_number_validation_def ="Please enter your invoice number";
  public static String branch_id_validation = "branch_id_validation";
  /**
   * This text tells the user that the branch ID must exist. The check itself is not made here;
   * this is only the message.
   */
  public static String branch_id_validation_def ="The branch ID number must be existing. Check with your admin.";
  public static String enter_valid_email = "enter_valid_email";
  public static String enter_valid_email_def = "Please enter a valid e-mail";
  public static String enter_valid_phone = "enter_valid_phone";
  public static String enter_valid_phone_def = "Please enter a valid phone number";
  public static String mismatch_email_phone = "mismatch_email_phone";
  public static String mismatch_email_phone_def = "Please enter the same email or phone number";
  public static String invalid_phone_number_error = "invalid_phone_number_error";
  public static String invalid_phone_number_error_def = "Please enter valid phone number or email";


  public static String request_review_success_heading = "request_review_success_heading";
  public static String request_review_success_heading_def = "Confirmation";
  public static String request_review_success = "request_review_success";
  /**
   * The default promises a redirect to the main screen. That behaviour must come from the code
   * that shows this text, not from this constant.
   */
  public static String request_review_success_def = "Your review request has been sent to customer. Please wait, you will be redirected to the main screen.";

  public static String review_later_success = "review_later_success";
  /**
   * The default contains the literal token "$source". Nothing in this class replaces it, so
   * whoever displays the text must substitute it, or the token shows as written.
   */
  public static String review_later_success_def = "A link option is sent to them via $source.";
  public static String submit = "submit";
  public static String submit_def = "Submit";
  public static String clear = "clear";
  public static String clear_def = "Clear";
  public static String next = "next";
  public static String next_def = "Next";

  public static String skip = "skip";
  public static String skip_def = "Skip";

  /**
   * These texts belong to the terms-acceptance step: a label, a link, and an error for when
   * acceptance is missing. auth_close further down supplies the close button text.
   */
  public static String auth_accept_label = "auth_accept_label";
  public static String auth_accept_label_def = "Do you accept our terms & conditions and privacy policy?";
  public static String auth_accept_link = "auth_accept_link";
  public static String auth_accept_link_def = "";
  public static String auth_not_accept_error = "auth_not_accept_error";
  public static String auth_not_accept_error_def = "Kindly accept terms & conditions before proceeding.";

  /**
   * Texts for an update prompt, with cancel and update button labels and a message. They sit in
   * the same file as the FORCEFULLY, RECOMMENDED and STABLE words above.
   */
  public static String version_check_cancel_title = "version_check_cancel_title";
  public static String version_check_cancel_title_def="Cancel";
  public static String version_check_update_title = "version_check_update_title";
  public static String version_check_update_title_def="Update";

  public static String version_check_message = "version_check_message";
  public static String version_check_message_def="A new version of the app is available. Please update the app.";

  public static String smile_question_validation = "smile_question_validation";
  public static String smile_question_validation_def="Please select one option.";

  /**
   * The two ends of the 0 to 10 style NPS scale labels. They are separate from
   * nps_question_default_value, which supplies the default score string.
   */
  public static String nps_not_likely = "nps_not_likely";
  public static String nps_not_likely_def="Not likely at All";

  public static String nps_extremely_likely = "nps_extremely_likely";
  public static String nps_extremely_likely_def="Extremely Likely";

  public static String auth_close = "auth_close";
  public static String auth_close_def="Close";

public static String inactive_message_title = "inactive_message_title";
  public static String inactive_message_title_def="Alert";
  public static String inactive_message_body = "inactive_message_body";
    /**
     * The "10 seconds" here is only wording. No timer value is defined in this class, so changing
     * a delay elsewhere will not update this message.
     */
    public static String inactive_message_body_def="You spend more time here. We will redirect you to the main page after 10 seconds.";

public static String inactive_cancel_title = "inactive_cancel_title";
    public static String inactive_cancel_title_def="Cancel";
  public static String inactive_reset_title = "inactive_reset_title";
  public static String inactive_reset_title_def="Reset";
  /**
   * Key names for the offline-switch dialog are long and literal. Each has a _def partner: the
   * message, an OK button, and a Try Again button.
   */
  public static String redirect_to_app_review_dialog_message = "redirect_to_app_review_dialog_message";
  public static String redirect_to_app_review_dialog_message_def="There is issue with your internet. We will switch to offline form view";

public static String redirect_to_app_review_dialog_button_text = "redirect_to_app_review_dialog_button_text";
  public static String redirect_to_app_review_dialog_button_text_def="OK";
  public static String redirect_to_app_review_dialog_try_again_button_text = "redirect_to_app_review_dialog_try_again_button_text";
  public static String redirect_to_app_review_dialog_try_again_button_text_def="Try Again";

public static String request_review_internet_not_available_message = "request_review_internet_not_available_message";
  /**
   * Texts for saving a review request while offline. They are paired with OK and Try Again button
   * labels below, keeping the same X and X_def pattern.
   */
  public static String request_review_internet_not_available_message_def="It seems you are not connected to the internet. We will save your information and submit it when connection is available";
public static String request_review_internet_not_available_ok_text = "request_review_internet_not_available_ok_text";
  public static String request_review_internet_not_available_ok_text_def="OK";
public static String request_review_internet_not_available_try_again_text = "request_review_internet_not_available_try_again_text";
  public static String request_review_internet_not_available_try_again_text_def="Try Again";
public static String internet_connection_error = "internet_connection_error";
  public static String internet_connection_error_def ="There seems to be a problem with your Internet connection. Please try later";
public static String user_disable_alert_message_text = "user_disable_alert_message_text";
  public static String user_disable_alert_message_text_def ="You account has been disabled.";
public static String user_disable_alert_button_text = "user_disable_alert_button_text";
  public static String user_disable_alert_button_text_def ="OK";
/**
 * A second invalid-email text separate from enter_valid_email. The two wordings differ and are
 * looked up under different keys.
 */
public static String invalid_email_error = "invalid_email_error";
  public static String invalid_email_error_def ="Please enter valid email address";
}
