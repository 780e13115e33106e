-- The tables of the DAOs (MariaDB)
CREATE TABLE IF NOT EXISTS org (
  org_id INT AUTO_INCREMENT PRIMARY KEY,
  org_name VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS user (
  user_id INT AUTO_INCREMENT PRIMARY KEY,
  email VARCHAR(255),
  password VARCHAR(255),
  enterprise VARCHAR(255),
  phone_num VARCHAR(64),
  linkedin_user_id VARCHAR(255),
  stripe_customer_id VARCHAR(255),
  stripe_subscription_id VARCHAR(255),
  ft_stripe_subscription_id VARCHAR(255),
  hh_stripe_subscription_id VARCHAR(255),
  user_type VARCHAR(32),
  ft_user_type VARCHAR(32),
  hh_user_type VARCHAR(32),
  twitter_user_id VARCHAR(255),
  google_user_id VARCHAR(255),
  name VARCHAR(255),
  picture VARCHAR(1024),
  cookie_id VARCHAR(255),
  newsletter_subscription BOOLEAN NOT NULL DEFAULT FALSE,
  is_verified BOOLEAN NOT NULL DEFAULT FALSE,
  last_visited_org_id INT NOT NULL DEFAULT 0,
  default_org_id INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS api_access (
  user_id INT NOT NULL,
  api_key VARCHAR(255) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS ycc_threshold (
  org_id INT NOT NULL,
  app_name VARCHAR(255),
  gc_pause_time FLOAT,
  gc_throughput FLOAT,
  cpu_percentage FLOAT,
  memory_percentage FLOAT,
  disk_percentage FLOAT,
  genric_error BOOLEAN NOT NULL DEFAULT FALSE,
  last_updated DATETIME
);
